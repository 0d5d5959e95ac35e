/*
 * Drives the app through the script steps of AppTestBase: each test signs in, simulates a push
 * made of key=value fields, and uses a notification step to open what was posted, then checks the
 * screen dump for the activity and content it lands on. Most tests first open case 1 through
 * onCase1, since the pushes carry case_id=1. One test instead takes the first posted
 * notification's saved intent and delivers it straight to the activity already on top. The last
 * test checks that a new messaging token reaches both the backend and the app's preference file.
 */
package app.evrinor.incase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes posted by the messaging service and their notifications tapped. */
public class PushJobsTest extends AppTestBase {

    /**
     * Signs in, then opens case 1 by tapping its row, and returns that screen's dump so callers
     * can check the home screen was reached; the sign-in result is ignored.
     */
    private String onCase1() {
        signIn("alice@example.com", "Password1");
        return run("tap \"Purchase of 12 Elm Road\"", "screen");
    }

    @Test
    public void messagePushSelectsItsCaseAndOpensTheMessagesTab() {
        assertTrue(signIn("alice@example.com", "Password1").contains("CaseSelectionActivity"));
        // The first screen step runs while case selection is still showing; the notification step
        // then selects the message's case, and the last dump must show home with the messages list
        // and the thread's text.
        String s = run("push type=message id=101 case_id=1 title=Jane message=New", "screen", "notification", "screen");
        assertTrue(s, s.contains("notification: Jane | New"));
        assertTrue(s, s.contains("activity: app.evrinor.incase.HomeActivity"));
        assertTrue(s, s.contains("\"Thank you, we will look at them tonight.\""));
        assertTrue(s, s.contains("home_message_fragment_recycle_view"));
    }

    @Test
    public void updatePushesOpenTheirDetailAndIdCheckItsQuestion() {
        onCase1();
        String s = run("push type=document id=102 case_id=1", "notification", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
        assertTrue(s, s.contains("\"Contract for sale.pdf\""));
        // An id-check push opens the questionnaire screen on its identity question instead of a
        // message detail.
        s = run("push type=id-check id=105 questionnaire_id=302 case_id=1", "notification", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew"));
        assertTrue(s, s.contains("\"Please verify your identity with your passport or driving licence.\""));
    }

    @Test
    public void processPushOpensTheProcessTabOnThatProcess() {
        assertTrue(onCase1().contains("HomeActivity"));
        String s = run("push type=process id=702 case_id=1", "notification", "screen");
        assertTrue(s, s.contains("\"Mortgage offer received\""));
        // The list must be positioned on the pushed process, so another process's row is absent
        // from the dump.
        assertTrue(s, !s.contains("\"Instruction received\""));
    }

    @Test
    public void casePushOpensCaseSelection() {
        onCase1();
        // A process push is posted first, so the case push (which has no case_id) is acted on with
        // another notification already present, and case selection must list a further case.
        String s = run("push type=process id=701 case_id=1", "push type=case id=2 title=Cases message=New", "notification", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.CaseSelectionActivity"));
        assertTrue(s, s.contains("\"Sale of 3 Mill Lane\""));
    }

    @Test
    public void pushWithANotificationPartWithoutTitleIsPostedToo() {
        onCase1();
        String s = run("push notification.body=Hello type=message id=101 case_id=1", "screen", "notification", "screen");
        // The push has a notification body but no title, so the posted notification gets a default
        // title; only that prefix is matched.
        assertTrue(s, s.contains("notification: InCase message | "));
        assertTrue(s, s.contains("home_message_fragment_recycle_view"));
    }

    /** A notification's intent reaching the open home screen (singleTop) is acted on, not the old one. */
    @Test
    public void homeAlreadyOpenActsOnTheNewIntent() {
        onCase1();
        run("push type=process id=702 case_id=1");
        // Robolectric's shadow of the notification manager gives back the posted notifications,
        // and the PendingIntent's shadow gives the intent it wraps.
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent intent = shadowOf(all.get(0).contentIntent).getSavedIntent();
        // Calling onNewIntent on the activity already on top mimics a singleTop activity receiving
        // the notification without being recreated.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(phone.top(), intent);
        // The wait gives the activity time to show the process before the dump.
        String s = run("wait 500", "screen");
        assertTrue(s, s.contains("\"Mortgage offer received\""));
    }

    @Test
    public void newTokenIsSentToTheBackendAndStored() throws InterruptedException {
        signIn("alice@example.com", "Password1");
        run("token fcm-token-1");
        // The token reaches the backend off the main thread, so this polls up to 50 times at 100
        // ms (about 5 s) before asserting.
        for (int i = 0; i < 50 && backend.deviceTokens("alice@example.com").isEmpty(); i++) Thread.sleep(100);
        assertEquals("[fcm-token-1]", backend.deviceTokens("alice@example.com").toString());
        // Besides the backend, the same value must be saved locally, in the preference file whose
        // name comes from a string resource.
        assertEquals("fcm-token-1", RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("FIREBASE_TOKEN", null));
    }
}
