/*
 * Starts a Phone, prints ready, then runs each non-blank, non-# stdin line until quit.
 */
package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The start command's session (the phone's part): one {@link Phone} command a line from standard input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {
    @Test
    public void run() throws Exception {
        Phone phone = new Phone(System.out);
        phone.start();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            phone.run(line);
            System.out.println("> done: " + line);
        }
    }
}
