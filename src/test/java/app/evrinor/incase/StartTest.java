/*
 * Reads the launch screen's text from the shared test base and checks that it is LoginActivity,
 * showing the email field and its Next button.
 */
package app.evrinor.incase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherFromTheManifestShowsTheEmailPage() {
        String screen = screen();
        assertTrue(screen, screen.contains("activity: app.evrinor.incase.LoginActivity"));
        assertTrue(screen, screen.contains("et_email AppCompatEditText"));
        assertTrue(screen, screen.contains("btn_email_next AppCompatButton \"Next\""));
    }
}
