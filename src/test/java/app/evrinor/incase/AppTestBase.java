package app.evrinor.incase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import backend.Backend;
import phone.Phone;

/**
 * Runs the app from its start, as the start command does: a fresh backend stand-in, the phone
 * pointed at it through the app's environment setting, and the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected Backend backend;
    protected Phone phone;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void startApp() throws Exception {
        // Statics left by an earlier test in the same JVM would still point at its database and
        // clients, so they are cleared before the app starts.
        resetSingletons();
        resetFirebase();
        // Each test starts its own backend from the same seed file, so tests never see each
        // other's changes.
        backend = Backend.start(0, new File("stubs/backend/seed.json"), new File(System.getProperty("build.dir", "target"), "test-backend.log"));
        // This must be set before phone.start, so that the app launched there uses this test's
        // backend.
        System.setProperty("phone.backend", backend.url());
        // Autoflush ensures that everything the phone printed is in output by the time run reads
        // it.
        phone = new Phone(new PrintStream(output, true));
        phone.start();
    }

    @After
    public void stopApp() {
        backend.stop();
        // Cleared again so the statics do not keep this test's database and clients alive.
        resetSingletons();
    }

    /** Runs the phone's commands and returns what they printed. */
    protected String run(String... lines) {
        // Only what these commands print is returned, not earlier output.
        output.reset();
        for (String line : lines) phone.run(line);
        return output.toString();
    }

    /** What the phone shows now. */
    protected String screen() {
        return run("screen");
    }

    /** Whether the view with this id shows whole on the screen (not cut off by the screen or its layout). */
    protected boolean whole(int id) {
        android.view.View v = phone.top().findViewById(id);
        android.graphics.Rect r = new android.graphics.Rect();
        // getGlobalVisibleRect is false for a view that is not on screen at all. A clipped view
        // yields a rectangle smaller than its own size. An id missing from the top activity throws
        // here.
        return v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    protected String signIn(String email, String password) {
        return run("type et_email " + email, "tap btn_email_next", "type et_password " + password, "tap btn_log_me_in", "screen");
    }

    /** Robolectric keeps the app's classes between tests: their cached database and clients go. */
    private static void resetSingletons() {
        String[] holders = {"database.AppDatabase", "networking.IncaseApiClient", "utilities.QuestionnaireUtils",
                "repositories.DeskDrawer", "repositories.Documents", "repositories.DocumentOptions", "repositories.FilingCabinet",
                "repositories.IdCheckManager", "repositories.Messages", "repositories.Messaging", "repositories.Processes",
                "repositories.Questionnaires", "repositories.Signatories", "repositories.Users"};
        for (String name : holders) {
            try {
                for (Field f : Class.forName("app.evrinor.incase." + name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only static, non-final fields of an app type are cleared: the cached
                    // singleton instances. Constants and fields of other types stay.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType().getName().startsWith("app.evrinor.incase.")) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A holder class that is renamed or removed fails the test instead of quietly
                // keeping its state.
                throw new AssertionError(e);
            }
        }
        // the view models' factory keeps the first test's Application (and so its database and preferences)
        try {
            // This is found by its private name, so if androidx stops having the field, tests fail
            // here with an AssertionError.
            Field f = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
            // and FileProvider the roots of the first test's files and cache folders
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** So do Firebase's default app and firebase-iid's token store: both are set up again for this test's Application. */
    private static void resetFirebase() throws ReflectiveOperationException {
        // Removes the default FirebaseApp, so initializeApp below does not fail on a duplicate.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        for (Field s : com.google.firebase.iid.FirebaseInstanceId.class.getDeclaredFields()) {
            // Clears every static of a firebase-iid type, such as its cached instance and token
            // store.
            if (Modifier.isStatic(s.getModifiers()) && s.getType().getName().startsWith("com.google.firebase.iid.")) {
                s.setAccessible(true);
                s.set(null, null);
            }
        }
        // Runs after the iid statics are cleared, so Firebase is rebuilt for this test's
        // Application.
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
