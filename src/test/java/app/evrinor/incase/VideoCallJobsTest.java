/*
 * Drives the video call screens through AppTestBase's script steps, with peer steps controlling
 * other participants in the call's session. tapToJoin reaches a call update's row and taps join,
 * inCall continues past the pre-call screen, and until polls the screen for text that loads
 * asynchronously. Private state of activities and publisher objects is read by reflection through
 * field, which walks up the superclasses. The @After step makes the peer leave and relaunches the
 * app so no call is carried into the next test. The end-of-call tests query the app's local
 * database on a separate executor.
 */
package app.evrinor.incase;

import android.content.Intent;

import app.evrinor.incase.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a video call, the pre-call screen, the call, its chat and its end. */
public class VideoCallJobsTest extends AppTestBase {

    /**
     * Screen-dump lines naming the pre-call and call activities, matched as substrings.
     */
    private static final String PRE_CALL = "activity: app.evrinor.incase.videocall.VideoCallTestActivity";
    private static final String CALL = "activity: app.evrinor.incase.videocall.VideoCallActivity";

    /** The peer and the app leave the call: the stand-in's sessions live on between tests. */
    @After
    public void leaveTheCall() {
        run("peer leave", "launch");
    }

    /** Signs in, opens the update with the call and taps its row. */
    private String tapToJoin(String update) {
        signIn("alice@example.com", "Password1");
        run("tap \"Purchase of 12 Elm Road\"");
        // The case screen and its updates list load asynchronously, so the test waits for the tab
        // and then for the row before tapping each.
        until("\"Updates\"");
        run("tap \"Updates\"");
        until("\"" + update + "\"");
        return run("tap \"" + update + "\"", "tap \"Tap to join\"", "screen");
    }

    private String inCall() {
        assertTrue(tapToJoin("Video call with Jane").contains(PRE_CALL));
        return run("tap next_button", "screen");
    }

    /**
     * Polls up to 20 times at 500 ms, about 10 s of scripted waiting, and returns the last dump
     * whether or not the text appeared.
     */
    private String until(String text) {
        String s = screen();
        for (int i = 0; i < 20 && !s.contains(text); i++) s = run("wait 500", "screen");
        return s;
    }

    /** The name stored at sign-in, or the call's fallback "Me". */
    private String ownName() {
        String name = RuntimeEnvironment.getApplication().getSharedPreferences(string(R.string.preference_file_key), 0)
                .getString("USER_NAME", "");
        // A blank stored name also gives the fallback.
        return name.trim().isEmpty() ? "Me" : name;
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the first field with this name found from the object's class up through its
     * superclasses, so inherited private fields can be read; throws NoSuchFieldException when no
     * class declares it.
     */
    private Object field(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void anInactiveCallShowsTheBackendsTextAndAnActiveOneOpensThePreCallScreen() {
        // The follow-up call is not active, so the backend's text is shown and the pre-call screen
        // does not open; the active call then opens it with the session id, the token and update
        // id 106 as intent extras.
        String s = tapToJoin("Follow-up video call");
        assertTrue(s, s.contains("message AppCompatTextView \"This video call has not started yet. Please join at 10:00 on 2026-12-21.\""));
        assertFalse(s, s.contains(PRE_CALL));
        s = run("tap \"OK\"", "back", "tap \"Video call with Jane\"", "tap \"Tap to join\"", "screen");
        assertTrue(s, s.contains(PRE_CALL));
        Intent joined = phone.top().getIntent();
        assertEquals("session-401", joined.getStringExtra("VONAGE_SESSION_ID"));
        assertTrue(joined.getStringExtra("VONAGE_TOKEN").startsWith("T1=="));
        assertEquals(106, joined.getLongExtra("MESSAGE_ID", 0));
    }

    @Test
    public void preCallShowsPreviewAndMicLevelAndNextCarriesTheToggles() throws Exception {
        String s = tapToJoin("Video call with Jane");
        assertTrue(s, s.contains("audioRecordView AudioRecordView"));
        // The private sound meter must report an amplitude above zero, and the publisher container
        // must hold exactly one preview view.
        Object meter = field(phone.top(), "soundMeter");
        assertTrue(((Number) meter.getClass().getMethod("getAmplitude").invoke(meter)).doubleValue() > 0);
        assertEquals(1, ((android.view.ViewGroup) phone.top().findViewById(R.id.publisher_container)).getChildCount());
        // Turning the camera and mic off drops the amplitude to 0 and changes both icons;
        // next_button then passes both settings as extras, so the call starts without audio,
        // without video and without a publisher view.
        s = run("tap cam_toggle_button", "tap mic_button", "screen");
        assertEquals(0, ((Number) meter.getClass().getMethod("getAmplitude").invoke(meter)).doubleValue(), 0);
        assertTrue(s, s.contains("cam_toggle_button AppCompatButton \"" + string(R.string.video_off_icon) + "\""));
        assertTrue(s, s.contains("mic_button AppCompatButton \"" + string(R.string.mic_off_icon) + "\""));
        s = run("tap next_button", "screen");
        assertTrue(s, s.contains(CALL));
        assertFalse(phone.top().getIntent().getBooleanExtra("VONAGE_PUBLISH_VIDEO", true));
        assertFalse(phone.top().getIntent().getBooleanExtra("VONAGE_PUBLISH_AUDIO", true));
        assertTrue(s, s.contains("audio_button AppCompatTextView \"" + string(R.string.mic_off_icon) + "\""));
        assertFalse(s, s.contains("publisher_view_id"));
    }

    @Test
    public void callPublishesShowsPeerTilesSwitchesLayoutAndActsOnThePublisher() throws Exception {
        String s = inCall();
        assertTrue(s, s.contains("user_name_publisher TextView \"" + ownName() + "\""));
        Object publisher = field(phone.top(), "mPublisher");
        // A stream on the private publisher shows that it has been published.
        assertNotNull(field(publisher, "stream"));
        s = run("peer join Jane", "screen");
        // With a single peer there is no small-tiles layout; tapping the peer's tile puts it first
        // and the own view into the small layout, and the switch button removes the small layout
        // again.
        assertTrue(s, s.contains("- TextView \"Jane\""));
        assertFalse(s, s.contains("video_call_small_layout"));
        s = run("tap Jane", "screen");
        assertTrue(s, s.indexOf("\"Jane\"") < s.indexOf("small_views_layout"));
        assertTrue(s, s.indexOf("video_call_small_layout") < s.indexOf("user_name_publisher"));
        s = run("tap switch_view_button_layout", "screen");
        assertFalse(s, s.contains("video_call_small_layout"));
        assertTrue(s, s.contains("user_name_publisher") && s.contains("\"Jane\""));
        // The three buttons turn off the publisher's audio and video and move it off the front
        // camera.
        run("tap audio_button", "tap video_button", "tap swap_camera_button");
        assertFalse((Boolean) field(publisher, "publishAudio"));
        assertFalse((Boolean) field(publisher, "publishVideo"));
        assertFalse((Boolean) field(publisher, "frontCamera"));
    }

    @Test
    public void chatShowsOwnAndPeerMessagesAndCountsUnreadWhileClosed() {
        inCall();
        String s = run("peer join Jane", "peer say Hello Alice", "screen");
        // A peer message that arrives while the chat is closed raises the unread badge to 1.
        assertTrue(s, s.contains("badge_number AppCompatTextView \"1\""));
        assertTrue(whole(R.id.chat_button_layout));
        s = run("tap chat_button_layout", "type et_reply Hi Jane", "tap send_button", "screen");
        // The peer's message shows the sender, a 12-hour time and the body; the own reply appears
        // under ownName, and opening the chat clears the badge.
        assertTrue(s, s.matches("(?s).*messaging_name_tv AutoResizeTextView \"Jane\"\\nmessaging_date AppCompatTextView \"\\d\\d:\\d\\d [AP]M\"\\n"
                + "message_layout LinearLayout\\nmessaging_message_body_tv AppCompatTextView \"Hello Alice\".*"));
        assertTrue(s, s.matches("(?s).*messaging_name_tv AutoResizeTextView \"" + ownName() + "\"\\n.*"
                + "messaging_message_body_tv AppCompatTextView \"Hi Jane\".*"));
        assertFalse(s, s.contains("badge_number"));
    }

    @Test
    public void screenSharingWaitsForTheSystemsConsentAndPictureInPictureHidesTheControls() throws Exception {
        inCall();
        String s = run("tap screen_share_button_layout", "screen");
        // Screen sharing starts the system consent activity and waits for its result; cancelling
        // it returns to the call with no screen-share publisher created.
        assertTrue(s, s.contains("waiting for another app's result: com.android.systemui/.mediaprojection.permission.MediaProjectionPermissionActivity"));
        s = run("cancel", "screen");
        assertTrue(s, s.contains(CALL));
        assertNull(field(phone.top(), "mPublisherScreenShare"));
        // Minimising enters picture-in-picture, which hides the bottom controls but keeps the own
        // tile.
        s = run("tap minimise_view_button_layout", "screen");
        assertTrue(phone.top().isInPictureInPictureMode());
        assertFalse(s, s.contains("bottom_buttons_layout"));
        assertTrue(s, s.contains("user_name_publisher"));
    }

    @Test
    public void theModeratorLeavingEndsTheCallAndMarksTheUpdateCompleted() throws Exception {
        inCall();
        // With a moderator in the call, end call first asks for confirmation; after Cancel, the
        // moderator leaving shows the call-ended message with no Cancel option.
        String s = run("peer join Jane moderator", "tap end_call_button", "screen");
        assertTrue(s, s.contains("message AppCompatTextView \"" + string(R.string.leave_call_message) + "\""));
        s = run("tap Cancel", "peer leave", "screen");
        assertTrue(s, s.contains(CALL));
        assertTrue(s, s.contains("message AppCompatTextView \"" + string(R.string.cal_has_ended) + "\""));
        assertFalse(s, s.contains("\"Cancel\""));
        // The lookup runs on a separate thread, and update 106 must then have a completion time.
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        assertNotNull(Executors.newSingleThreadExecutor().submit(() -> db.updateDao().getSyncUpdate(106)).get().getCompleted_at());
        // OK returns to the update's message screen.
        s = run("tap \"OK\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
    }

    @Test
    public void aClientLeavingOnlyDropsTheirTileAndEndCallOkLeaves() throws Exception {
        inCall();
        // A peer that is not a moderator leaving only removes their tile and shows a toast; the
        // call stays open and update 106 stays without a completion time.
        String s = run("peer join Bob", "peer leave", "screen");
        assertTrue(s, s.contains(CALL));
        assertFalse(s, s.contains("\"Bob\""));
        assertTrue(s, s.contains("toast: Bob left the call"));
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        assertNull(Executors.newSingleThreadExecutor().submit(() -> db.updateDao().getSyncUpdate(106)).get().getCompleted_at());
        // Ending the call and confirming with OK returns to the message screen.
        s = run("tap end_call_button", "tap \"OK\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
    }
}
