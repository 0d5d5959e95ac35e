package phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

/**
 * The start command's entry (the phone's part, not app code): brings up the backend stand-in on
 * 127.0.0.1, then hosts the app in Robolectric through {@link Phone}, which reads commands from
 * standard input.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        File log = new File(System.getProperty("backend.log", "target/backend.log"));
        backend.Backend server = backend.Backend.start(0, new File("stubs/backend/seed.json"), log);
        System.setProperty("phone.backend", server.url());
        System.out.println("backend stand-in: " + server.url() + " (log: " + log + ")");
        Result r = new JUnitCore().run(PhoneSession.class);
        for (Failure f : r.getFailures()) System.out.println("phone stopped: " + f.getTrace());
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
