/*
 * Walks the sign-in path from a fresh launch against the fake backend. The email page sends each
 * address to its own page: unknown, unverified or ready for a password. The tests then cover
 * password sign-in, reset and verification mails, set-password links, the environment switcher
 * opened by repeated logo taps, and case selection. The helpers read fixture users straight from
 * the backend's data, so tests can check the passwords, links and device tokens it ends up
 * holding, while run and signIn drive the screens.
 */
package app.evrinor.incase;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start, email check, sign-in, passwords, environment and case selection, from the launcher. */
public class LoginJobsTest extends AppTestBase {

    private static void has(String screen, String... parts) {
        // Each part is checked on its own, and the failure message shows the missing part followed
        // by the whole screen.
        for (String p : parts) assertTrue(p + " in\n" + screen, screen.contains(p));
    }

    private String tapLogo(int times) {
        // Each tap is a separate run call, and only one screen is read after the last tap.
        for (int i = 0; i < times; i++) run("tap iv_login_logo");
        return screen();
    }

    private JsonObject user(String email) {
        for (JsonElement u : backend.data().getAsJsonArray("users")) {
            // Users are matched by exact email. If none matches, an AssertionError naming the
            // email fails the test.
            if (u.getAsJsonObject().get("email").getAsString().equals(email)) return u.getAsJsonObject();
        }
        throw new AssertionError(email);
    }

    private String password(String email) {
        JsonElement p = user(email).get("password");
        // Returns null both when the key is missing and when it holds JSON null. That is how an
        // account with no password set yet looks.
        return p == null || p.isJsonNull() ? null : p.getAsString();
    }

    @Test
    public void emailCheckSendsEachAddressToItsPage() {
        // first start: logo and background drawn, the email page
        assertNotNull(((ImageView) phone.top().findViewById(R.id.iv_login_logo)).getDrawable());
        assertNotNull(((ImageView) phone.top().findViewById(R.id.login_background_iv)).getDrawable());
        String s = run("tap btn_email_next", "screen");
        // Next with an empty field stays on the email page with a toast.
        has(s, "toast: You need to add your email address", "et_email AppCompatEditText", "btn_email_next AppCompatButton \"Next\"");
        // The empty-field case must neither disable anything nor raise a dialog.
        assertFalse(s, s.contains("disabled") || s.contains("dialog:"));

        s = run("type et_email nobody@example.com", "tap btn_email_next", "screen");
        has(s, "We could not find an account with this email address.");
        s = run("tap OK", "screen");
        // Dismissing the unknown-address dialog keeps the typed address in the field.
        has(s, "et_email AppCompatEditText \"nobody@example.com\"");

        // Submitting from the keyboard must run the same check as Next. An unverified account
        // lands on the verify page.
        s = run("type et_email carol@example.com", "ime et_email", "screen");
        has(s, "reset_verification_email_sent_tv AppCompatTextView \"Verify your email\"");

        s = run("back", "type et_email bob@example.com", "ime et_email", "screen");
        // A verified account moves on to the password page.
        has(s, "et_password AppCompatEditText", "btn_log_me_in");
    }

    @Test
    public void theCheckedEmailIsTheOneThatSignsIn() {
        // the field's spaces are not handed on to the login (LoginCaptureEmailFragment:166)
        String s = signIn("\"  alice@example.com \"", "Password1");
        has(s, "activity: app.evrinor.incase.CaseSelectionActivity", "\"Purchase of 12 Elm Road\"");
    }

    @Test
    public void signInListsTheUsersCasesAndStoresTheDeviceToken() throws InterruptedException {
        run("token phone-token-1");
        String s = signIn("alice@example.com", "Password1");
        has(s, "activity: app.evrinor.incase.CaseSelectionActivity", "\"Purchase of 12 Elm Road\"", "\"Sale of 3 Mill Lane\"");
        // The device token reaches the backend after the screen has changed, so the test polls up
        // to 50 times at 100 ms, about five seconds, until it appears.
        for (int i = 0; i < 50 && backend.deviceTokens("alice@example.com").isEmpty(); i++) Thread.sleep(100);
        assertEquals("[phone-token-1]", backend.deviceTokens("alice@example.com").toString());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheEmailPage() {
        String s = signIn("alice@example.com", "Password2");
        // A wrong password returns to the email page with a toast, still inside the login
        // activity.
        has(s, "activity: app.evrinor.incase.LoginActivity", "toast: There has been an error logging you in", "et_email AppCompatEditText");
    }

    @Test
    public void launchAfterSignInGoesToCaseSelection() {
        signIn("alice@example.com", "Password1");
        // Launching again after sign-in skips the login pages and goes to case selection.
        String s = run("launch", "screen");
        has(s, "activity: app.evrinor.incase.CaseSelectionActivity", "\"Sale of 3 Mill Lane\"");
    }

    @Test
    public void forgotPasswordResendsTheResetMail() {
        run("type et_email bob@example.com", "tap btn_email_next");
        // a request the backend refuses leaves the user on the password page, told so
        JsonObject bob = backend.item("users", "2");
        // Changing the fixture's email makes the backend refuse a reset for the address the app
        // sends. The email is restored afterwards so the next request succeeds.
        bob.addProperty("email", "robert@example.com");
        String s = run("tap forgot_password", "screen");
        has(s, "toast: There was a problem connecting to the server.", "et_password");
        assertFalse(s, s.contains("\"Check your email\""));
        bob.addProperty("email", "bob@example.com");
        s = run("tap forgot_password", "screen");
        has(s, "\"Check your email\"", "resend_email_btn");
        String first = backend.link("bob@example.com");
        s = run("tap resend_email_btn", "screen");
        has(s, "toast: Email sent successfully.");
        assertNotNull(first);
        // A resend must produce a new link, so the first one is captured before it and must
        // differ.
        assertNotEquals(first, backend.link("bob@example.com"));
    }

    @Test
    public void verifyPageResendsAndChecksVerification() {
        run("type et_email carol@example.com", "tap btn_email_next");
        String first = backend.link("carol@example.com");
        String s = run("tap resend_email_btn", "screen");
        has(s, "toast: New email verification has been sent!");
        // Resending the verification mail must replace the stored link with a new one.
        assertNotEquals(first, backend.link("carol@example.com"));

        s = run("tap already_verified_button", "screen");
        has(s, "Your account is not verified yet.");
        // she sets her password from the mail in a browser, then says so
        synchronized (backend) {
            user("carol@example.com").addProperty("password", "Carol1234");
        }
        // Once a password exists, the same button moves on to the password page.
        s = run("tap OK", "tap already_verified_button", "screen");
        has(s, "et_password AppCompatEditText", "btn_log_me_in");
    }

    @Test
    public void setPasswordLinkSetsThePasswordAndSignsIn() {
        run("type et_email carol@example.com", "tap btn_email_next");
        String link = backend.link("carol@example.com");
        String s = run("open " + link, "screen");
        has(s, "tv_new_password_email AppCompatTextView \"carol@example.com\"", "btn_set_new_password");
        s = run("type et_new_password Carol1234", "type et_new_password_confirm Carol1234", "tap btn_set_new_password", "wait", "screen");
        assertEquals("Carol1234", password("carol@example.com"));
        // signed in: case selection opens her only case
        has(s, "activity: app.evrinor.incase.HomeActivity", "case_name_text AppCompatTextView \"Sale of 3 Mill Lane\"");
        // the used link, opened again while signed in, leads to her case
        has(run("open " + link, "wait", "screen"), "activity: app.evrinor.incase.HomeActivity");
    }

    @Test
    public void setPasswordLinkWithoutTheEmailOrWithItFirstStillOpens() {
        run("type et_email carol@example.com", "tap btn_email_next");
        // The token part runs from "token=" up to "&email=". For example, a link ending
        // "?token=abc&email=e" gives "token=abc".
        String link = backend.link("carol@example.com"), token = link.substring(link.indexOf("token="), link.indexOf("&email="));
        // A link cut before the email parameter must still open the set-password page.
        has(run("open " + link.substring(0, link.indexOf("&email=")), "screen"), "btn_set_new_password");
        // The link is rebuilt with the email parameter first and the token second, and it must
        // open with the email filled in.
        String s = run("open " + link.substring(0, link.indexOf('?')) + "?email=carol@example.com&" + token, "screen");
        has(s, "tv_new_password_email AppCompatTextView \"carol@example.com\"");
        run("type et_new_password Carol1234", "type et_new_password_confirm Carol1234", "tap btn_set_new_password", "wait");
        assertEquals("Carol1234", password("carol@example.com"));
    }

    @Test
    public void setPasswordLinkRefusesAWrongTokenAndAWeakPassword() {
        run("type et_email carol@example.com", "tap btn_email_next");
        String link = backend.link("carol@example.com");
        // Inserting a 0 right after "token=" alters the token, so verification fails and no resend
        // button is offered.
        String s = run("open " + link.replace("token=", "token=0"), "screen");
        has(s, "\"Verification failed\"", "The link you used is invalid or has expired.", "toast: Verification failed. Invalid token!");
        assertFalse(s, s.contains("resend_email_btn"));

        s = run("open " + link, "type et_new_password short", "type et_new_password_confirm short", "tap btn_set_new_password", "screen");
        // A too-short password is refused on the same page, so the backend keeps no password.
        has(s, "tv_new_password_error AppCompatTextView", "activity: app.evrinor.incase.LoginActivity");
        assertTrue(whole(R.id.btn_set_new_password));
        assertNull(password("carol@example.com"));
    }

    @Test
    public void environmentSwitcherPicksWhereTheNextCallsGo() {
        // nine quick taps, then a tenth after the 3 s window: the count starts again
        tapLogo(9);
        String s = run("wait 3500", "tap iv_login_logo", "screen");
        has(s, "activity: app.evrinor.incase.LoginActivity");

        // Ten quick taps in a row open the switcher, which shows the fake backend's current URL.
        s = tapLogo(10);
        has(s, "activity: app.evrinor.incase.EnvironmentSwitcherActivity", "\"" + backend.url() + "\"");
        // Saving the production choice sends the next email check elsewhere, so it fails with a
        // connection error.
        s = run("tap rb_environment_production", "tap btn_environment_save", "type et_email bob@example.com", "tap btn_email_next", "screen");
        has(s, "activity: app.evrinor.incase.LoginActivity", "There was a problem connecting to the server.");

        run("tap OK");
        s = tapLogo(10);
        has(s, "activity: app.evrinor.incase.EnvironmentSwitcherActivity");
        // A custom URL pointing back at the fake backend lets the email check succeed again.
        s = run("tap rb_environment_custom", "type et_environment_custom_url " + backend.url(), "tap btn_environment_save",
                "tap btn_email_next", "screen");
        has(s, "et_password AppCompatEditText");
    }

    @Test
    public void pickingACaseOpensHomeOnThatCase() {
        signIn("alice@example.com", "Password1");
        String s = run("tap \"Sale of 3 Mill Lane\"", "wait", "screen");
        has(s, "activity: app.evrinor.incase.HomeActivity", "case_name_text AppCompatTextView \"Sale of 3 Mill Lane\"");
        Context app = RuntimeEnvironment.getApplication();
        // Picking the second case stores its id 2 under SELECTED_CASE_ID. The default of 0 would
        // show if nothing had been stored.
        assertEquals(2L, app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0));
    }
}
