/*
 * A pre-call check screen. Once camera and microphone permission is granted, it shows a local
 * camera preview from an OpenTok Publisher and redraws live microphone levels from a SoundMeter
 * every 100 ms, with buttons to toggle each. The next button passes the call details from this
 * screen's own intent extras, together with the current video and mic states, to VideoCallActivity
 * and then finishes. Lifecycle callbacks pause and resume the meter, and onDestroy releases the
 * publisher and pending redraws.
 */
package app.evrinor.incase.videocall;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.evrinor.incase.R;
import app.evrinor.incase.videocall.helpers.SoundMeter;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;
import com.visualizer.amplitude.AudioRecordView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class VideoCallTestActivity extends AppCompatActivity implements PublisherKit.PublisherListener,
        EasyPermissions.PermissionCallbacks {

    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;

    private Publisher mPublisher;
    private FrameLayout mPublisherViewContainer;
    private AudioRecordView audioRecordView;
    private AppCompatButton nextButton;
    private Button micToggleButton;
    private Button camToggleButton;
    private SoundMeter soundMeter;

    /**
     * Created on the main thread, so posted redraws run there and may safely touch views.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Interval between amplitude redraws.
     */
    private int delay = 100; //milliseconds
    private AudioRecord audioRecord = null;
    private int minSize;
    /**
     * Records in onStop whether the meter was running, so that onResume restarts it only in that
     * case.
     */
    private boolean meterWasRecording = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_test);

        mPublisherViewContainer = (FrameLayout)findViewById(R.id.publisher_container);

        //get the views
        audioRecordView = findViewById(R.id.audioRecordView);
        nextButton = findViewById(R.id.next_button);
        micToggleButton = findViewById(R.id.mic_button);
        camToggleButton = findViewById(R.id.cam_toggle_button);
        soundMeter = new SoundMeter();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without extras the click does nothing and the screen stays open.
                Bundle extras =
                        getIntent().getExtras();

                if (extras != null) {
                    // Both flags stay true when no publisher or meter exists yet, for example
                    // before permission has been granted.
                    boolean publishVideo = true;
                    boolean publishAudio = true;

                    if (mPublisher != null) {
                        publishVideo =
                                mPublisher.getPublishVideo();
                    }
                    // Audio is published only if the meter is currently recording, so the mic
                    // toggle on this screen sets the call's starting audio state.
                    if (soundMeter != null) {
                        publishAudio =
                                soundMeter.isRecordingStarted();
                    }

                    String VONAGE_API_KEY =
                            extras.getString("VONAGE_API_KEY");
                    String VONAGE_SESSION_ID =
                            extras.getString("VONAGE_SESSION_ID");
                    String VONAGE_TOKEN =
                            extras.getString("VONAGE_TOKEN");
                    // getLong returns 0 when MESSAGE_ID is absent.
                    long MESSAGE_ID =
                            extras.getLong("MESSAGE_ID");

                    Intent intent = new Intent(VideoCallTestActivity.this, VideoCallActivity.class);
                    intent.putExtra("VONAGE_API_KEY", VONAGE_API_KEY);
                    intent.putExtra("VONAGE_SESSION_ID", VONAGE_SESSION_ID);
                    intent.putExtra("VONAGE_TOKEN", VONAGE_TOKEN);
                    intent.putExtra("VONAGE_PUBLISH_VIDEO", publishVideo);
                    intent.putExtra("VONAGE_PUBLISH_AUDIO", publishAudio);
                    intent.putExtra("MESSAGE_ID", MESSAGE_ID);

                    // Opens the call in a new task that is kept out of recents; finish then
                    // removes this screen so that back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    startActivity(intent);
                    finish();
                }
            }
        });

        micToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundMeter != null) {
                    if (soundMeter.isRecordingStarted()) {
                        //stop updating the view
                        soundMeter.stop();
                        //reset the view to baseline
                        audioRecordView.recreate();
                        //toggle the mic button text
                        micToggleButton.setText(R.string.mic_off_icon);
                    }
                    else {
                        // Restarting the meter makes the redraw loop show live levels again.
                        soundMeter.start();
                        micToggleButton.setText(R.string.mic_on_icon);
                    }
                }
            }
        });

        camToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPublisher != null) {
                    // The label shows the state after the toggle: turning video off sets the off
                    // icon.
                    boolean videoState = mPublisher.getPublishVideo();
                    if (videoState) {
                        camToggleButton.setText(R.string.video_off_icon);
                    }
                    else {
                        camToggleButton.setText(R.string.video_on_icon);
                    }
                    mPublisher.setPublishVideo(!videoState);
                }
            }
        });

        // Either starts the preview at once or asks for permissions; the answer arrives in
        // onPermissionsGranted or onPermissionsDenied.
        requestPermissions();

        TextView intro = findViewById(R.id.video_recording_message);
        // Lets links inside the intro text respond to taps.
        intro.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        if (mPublisher != null) return;
        String[] perms = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        // Both camera and microphone must be granted; if either is missing, the permission dialog
        // is shown with the rationale text.
        if (EasyPermissions.hasPermissions(this, perms)) {
            soundMeter.start();
            startPublisherPreview();
            initAudioRecordView();
        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which dispatches it to the callbacks below for this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Timber.d("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The annotated method runs after this one and skips start work once a publisher exists.
        soundMeter.start();
        startPublisherPreview();
        initAudioRecordView();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Timber.d("onPermissionsDenied:" + requestCode + ":" + perms.size());

        // The settings dialog appears only when a permission was permanently denied; after a plain
        // denial the screen stays without preview or meter.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(getString(R.string.title_settings_dialog))
                    .setRationale(getString(R.string.rationale_ask_again))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM).build().show();
        }
    }

    private void startPublisherPreview() {
        Timber.d("startPublisherPreview");
        // The publisher is never connected to a session in this class, so it serves only as a
        // local preview.
        mPublisher =
                new Publisher.Builder(this)
                        .name("test")
                        .build();
        mPublisher.setPublisherListener(this);
        // Asks the publisher to scale the video so that it fills its view.
        mPublisher.setStyle("STYLE_VIDEO_SCALE",
                "STYLE_VIDEO_FILL");

        // Places the publisher's view inside the layout's preview frame.
        mPublisherViewContainer.addView(mPublisher.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the meter only if it was running when the activity stopped, so a mic the user
        // turned off stays off.
        if (meterWasRecording && soundMeter != null) {
            soundMeter.start();
            meterWasRecording = false;
        }
        // Schedules the redraw loop; it does nothing before a publisher exists.
        initAudioRecordView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (soundMeter != null) {
            // The meter's state is saved before it is stopped.
            meterWasRecording = soundMeter.isRecordingStarted();
            soundMeter.stop();
        }
    }

    private void initAudioRecordView() {
        if (mPublisher != null) {
            //we need to update the audio amplitude display
            runnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(runnable, delay);
                    // The amplitude is truncated to an int and doubled before drawing; for
                    // example, 1234.7 is drawn as 2468.
                    audioRecordView.update(((int) soundMeter.getAmplitude()) * 2);
                }
            };

            handler.postDelayed(runnable, delay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The publisher is destroyed and dropped here, and pending handler posts are removed.
        handler.removeCallbacksAndMessages(null);
        if (mPublisher != null) {
            mPublisher.destroy();
        }
        mPublisher = null;
    }

    /**
     * Publisher errors and stream events are ignored on this screen.
     */
    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {

    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

    }
}
