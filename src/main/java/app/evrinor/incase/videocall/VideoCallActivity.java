/*
 * Runs a multi-party video call on an OpenTok session. Once camera and microphone permissions are
 * held, it connects, publishes the camera, and subscribes to each remote stream as it arrives.
 * Every participant gets a tile in mContainer: a ConstraintLayout holding a name label, the video
 * view and a mic-off badge. Tiles are shown either as a grid built by calculateLayout2 or as one
 * full-screen tile plus a strip fed to VideoCallUsersAdapter, and isSplitScreen chooses the mode.
 * The parallel collections mSubscribers, mSubscriberConstraintViewIds and smallViewList must stay
 * in the same order, because onStreamDropped removes entries by index. Audio levels pick the
 * active speaker, chat signals feed a bottom-sheet chat with an unread badge, a MediaProjection
 * path publishes the screen as a second stream, and leaving ends in a dialog whose OK finishes the
 * activity so onDestroy tears the session down.
 */
package app.evrinor.incase.videocall;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.MyApplication;
import app.evrinor.incase.R;
import app.evrinor.incase.utilities.BitmapUtils;
import app.evrinor.incase.utilities.ColorUtils;
import app.evrinor.incase.videocall.helpers.ConstraintSetHelper;
import app.evrinor.incase.videocall.helpers.ScreensharingCapturer;
import app.evrinor.incase.videocall.message.SignalMessage;
import app.evrinor.incase.videocall.message.SignalMessageAdapter;
import app.evrinor.incase.videocall.services.ScreenShareService;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * The activity is its own listener for permission, session, publisher, signal and archive events,
 * so every callback below works directly on this activity's fields.
 */
public class VideoCallActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, Session.SessionListener, PublisherKit.PublisherListener, Session.SignalListener, Session.ArchiveListener {

    private static final String TAG = "VideoCallActivity";

    /**
     * Request code for the app-settings dialog that is shown when a permission has been
     * permanently denied.
     */
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;

    // Publish screensharing
    private MediaProjectionManager mProjectionManager;
    /**
     * Fixed pixel size of the virtual display made by createVirtualDisplay; onActivityResult uses
     * the real screen size instead.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;
    /**
     * Set from the user's consent in onActivityResult and cleared by destroyMediaProjection;
     * shareScreen asks for consent only while this is null.
     */
    private MediaProjection mMediaProjection;
    /**
     * Non-null only while a capture is running; stopScreenSharing returns at once when it is null.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * Screen density in dpi, read in onCreate and passed to createVirtualDisplay.
     */
    private int mScreenDensity;
    /**
     * Request code for the system screen-capture consent activity, checked first in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1000;
    @BindView(R.id.main_container)
    ConstraintLayout mContainer;

    /**
     * Read from intent extras in onCreate; apiKey and sessionId build the Session and token
     * connects it.
     */
    private String apiKey;

    private String sessionId;

    private String token;

    private String userName;

    /**
     * Id handed to the view model when the last moderator leaves the call.
     */
    private long updateId;

    private VideoCallViewModel videoCallViewModel;

    @BindView(R.id.end_call_button)
    TextView endCallButton;

    @BindView(R.id.swap_camera_button)
    ImageButton swapCameraButton;

    @BindView(R.id.video_button)
    TextView videoToggleButton;

    @BindView(R.id.audio_button)
    TextView audioToggleButton;

    @BindView(R.id.minimise_view_button_layout)
    LinearLayout minimiseViewButton;

    @BindView(R.id.bottom_sheet)
    LinearLayout chatLayout;

    @BindView(R.id.screen_share_button)
    Button screenShareButton;

    @BindView(R.id.screen_share_button_layout)
    LinearLayout screenShareButtonLayout;

    @BindView(R.id.recording_layout)
    LinearLayout recordingLayout;

    @BindView(R.id.web_view_container)
    WebView mWebViewContainer;

    @BindView(R.id.switch_view_button_layout)
    LinearLayout viewToggleButton;

    @BindView(R.id.switch_view_button)
    Button switchViewButton;

    @BindView(R.id.small_views_layout)
    RecyclerView smallViewsRecyclerView;

    @BindView(R.id.parent_view)
    ConstraintLayout parentView;

    @BindView(R.id.video_card_view)
    CardView videoCardView;

    @BindView(R.id.empty_layout)
    LinearLayout emptyView;

    @BindView(R.id.bottom_buttons_layout)
    LinearLayout buttonLayout;

    // UI element for number of text messages received
    @BindView(R.id.badge_number)
    TextView badgeNumber;

    @BindView(R.id.chat_button_layout)
    ConstraintLayout chatButton;

    /**
     * Subscribers in arrival order. Index i here matches index i in mSubscriberConstraintViewIds
     * and index i + 1 in smallViewList.
     */
    private ArrayList<Subscriber> mSubscribers = new ArrayList<>();

    /**
     * Tile ids in the same order as mSubscribers; calculateLayout2 places each tile on the grid by
     * its position in this list.
     */
    private ArrayList<Integer> mSubscriberConstraintViewIds = new ArrayList<>();

    /**
     * Lets onStreamDropped find the subscriber for a dropped stream; a stream with no entry is
     * ignored there.
     */
    private HashMap<Stream, Subscriber> mSubscriberStreams = new HashMap<>();

    /**
     * Tiles offered to the strip. The publisher tile is added first, then one tile per subscriber,
     * and getListOfSmallViews filters out whichever tile is full screen.
     */
    private ArrayList<View> smallViewList = new ArrayList<>();

    /**
     * Maps each subscriber to its tile, which is the wrapping ConstraintLayout and not the raw
     * video view.
     */
    private HashMap<Subscriber, View> subscriberViews = new HashMap<>();

    /**
     * Maps each subscriber to the string tag set on its tile; onStreamDropped passes it to
     * findViewWithTag to remove the tile.
     */
    private HashMap<Subscriber, String> subscriberTags = new HashMap<>();

    /**
     * The first entry is the camera view; createNewPublisher replaces it with the screen-share
     * view.
     */
    private ArrayList<View> publisherVideoView = new ArrayList<>();

    /**
     * Connection id to stream name, used to label incoming chat messages.
     */
    private HashMap<String, String> connectionConnectionNamesMap = new HashMap<>();

    /**
     * Connection id to chat bubble colour, filled for the local connection in onConnected and for
     * each received stream.
     */
    private HashMap<String, Integer> connectionConnectionColorMap = new HashMap<>();

    /**
     * Tile id to that tile's mic-off badge, so the badge margin can change when its tile moves
     * between the main area and the strip.
     */
    private HashMap<Integer, TextView> constraintIdAudioTextViewHashMap = new HashMap<>();

    /**
     * Starting camera and microphone state for the publisher, overwritten from intent extras.
     */
    private boolean publishVideo = true;

    private boolean publishAudio = true;

    /**
     * True while tiles are shown as a grid; false while one tile is full screen and the others are
     * in the strip.
     */
    private boolean isSplitScreen = true;

    /**
     * Mirrors the last value given to onPictureInPictureModeChanged, so onUserLeaveHint does not
     * ask for picture-in-picture again.
     */
    private boolean isInPictureInPictureMode = false;

    /**
     * Display rotation to degrees, filled in the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Flipped by onToggleScreenShare after each start or stop.
     */
    private boolean isScreenShare = false;

    /**
     * Tile of a remote screen-share stream. While it is set, that tile is kept full screen and
     * active-speaker switching is off.
     */
    private ConstraintLayout screenShareView = null;

    /**
     * ImageReaders handed to ScreensharingCapturer; onActivityResult adds the reader it creates to
     * this list.
     */
    private ArrayList<ImageReader> imageReaders = new ArrayList<>();

    /**
     * Passed to BitmapUtils.generateRandomColor each time a chat colour is made.
     */
    private static final double goldenRationConjugate = 0.618033988749895;

    /**
     * Tile that is currently full screen in strip mode; reset to null on the return to the grid.
     */
    private View currentFullScreenView;

    /**
     * True while the chat sheet is expanded; during that time showBadgeNumber keeps the unread
     * count at zero.
     */
    private boolean isExpanded = false;

    private SignalMessageAdapter mMessageHistory;

    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * A single border view reused for the active speaker; it is moved from tile to tile rather
     * than created again.
     */
    private ConstraintLayout highlight;

    /**
     * Publisher tile with id constraint_publisher, built in requestPermissions.
     */
    private View publisherConstraintView;

    private RecyclerView mMessageHistoryListView;

    private EditText mMessageEditTextView;

    /**
     * Number of chat messages received since the sheet was last expanded.
     */
    private int textMessageCounter = 0;

    /**
     * Time of the last active-speaker switch. Every audio-level listener shares it, so the
     * one-second limit applies across all speakers.
     */
    private long startTimeMillis = 0;

    private Session mSession;

    private Publisher mPublisher;

    private VideoCallUsersAdapter videoCallUsersAdapter;

    /**
     * Second publisher, used only for screen sharing; null when no share is running.
     */
    private Publisher mPublisherScreenShare;

    /**
     * Request code for the storage and audio request made by the screen-share button; its result
     * still goes through EasyPermissions.
     */
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * Number of remote streams whose connection data marks them as moderator; onStreamDropped ends
     * the call when it falls below one.
     */
    private int numberOfModerators = 0;

    /**
     * Signal type that carries chat; signals of any other type are ignored.
     */
    public static final String SIGNAL_TYPE_CHAT = "chat";

    static {
        // Keys are Surface rotation constants and values are degrees; for example ROTATION_90 maps
        // to 0.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_call);

        // Must run before any @BindView field is used, because every listener below reads those
        // fields.
        ButterKnife.bind(this);

        initVideoCallViewModel();

        Bundle extras = getIntent().getExtras();
        // If extras exist but a flag key is missing, Bundle.getBoolean returns false and the
        // publisher starts muted. With no extras at all, both flags keep their true defaults.
        if (extras != null) {
            apiKey = extras.getString("VONAGE_API_KEY");
            sessionId = extras.getString("VONAGE_SESSION_ID");
            token = extras.getString("VONAGE_TOKEN");
            updateId = extras.getLong("MESSAGE_ID");
            publishVideo = extras.getBoolean("VONAGE_PUBLISH_VIDEO");
            publishAudio = extras.getBoolean("VONAGE_PUBLISH_AUDIO");
        }

        // If permissions are already held, this connects the session and builds the publisher tile
        // now. Otherwise it asks for them, and EasyPermissions runs it again once they are
        // granted.
        requestPermissions();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Kept for createVirtualDisplay.
        mScreenDensity = metrics.densityDpi;

        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // Only asks for confirmation; nothing is torn down until OK finishes the activity.
        endCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leaveTheCall(false);
            }
        });

        swapCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPublisher stays null until permissions are granted, and it becomes null again
                // after destroyPublisher.
                if (mPublisher == null) {
                    return;
                }

                mPublisher.cycleCamera();
            }
        });

        minimiseViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters picture-in-picture the same way leaving the app does.
                onUserLeaveHint();
            }
        });

        audioToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPublisher == null) {
                    return;
                }

                // This local holds the publisher's current state. The icon and the audio_publisher
                // view are set for the opposite state before the flip. For example, while audio is
                // on, the icon becomes mic-off, the view is shown, and audio is turned off.
                boolean publishAudio = mPublisher.getPublishAudio();
                View audioPublisherView = findViewById(R.id.audio_publisher);
                if (publishAudio) {
                    audioToggleButton.setText(R.string.mic_off_icon);
                    if (audioPublisherView != null) {
                        audioPublisherView.setVisibility(VISIBLE);
                    }
                } else {
                    audioToggleButton.setText(R.string.mic_on_icon);
                    if (audioPublisherView != null) {
                        audioPublisherView.setVisibility(GONE);
                    }
                }
                mPublisher.setPublishAudio(!publishAudio);
            }
        });

        videoToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPublisher == null) {
                    return;
                }

                // Same pattern as audio: reading true means video is being turned off, so the
                // camera view is hidden and the name label behind it shows.
                boolean publishVideo = mPublisher.getPublishVideo();
                View publisherView = findViewById(R.id.publisher_view_id);
                if (publishVideo) {
                    videoToggleButton.setText(R.string.video_off_icon);
                    publisherView.setVisibility(GONE);
                } else {
                    videoToggleButton.setText(R.string.video_on_icon);
                    publisherView.setVisibility(VISIBLE);
                }

                mPublisher.setPublishVideo(!publishVideo);
            }
        });

        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Leaving the grid: the highlight is dropped and the strip excludes the publisher.
                // If anyone else is in the call, the last full-screen tile (or else the publisher)
                // fills the screen and the strip shows the rest. With no subscribers, only the
                // icon and the flag change.
                if (isSplitScreen) {

                    removeFromParentView(highlight);
                    setCollectionView(publisherConstraintView);

                    if (mSubscribers != null && !mSubscribers.isEmpty()) {
                        List<View> listOfSmallViews;
                        if (currentFullScreenView != null) {
                            listOfSmallViews = getListOfSmallViews(currentFullScreenView.getId());
                            setViewToFullScreen(currentFullScreenView);
                        } else {
                            listOfSmallViews = getListOfSmallViews(publisherConstraintView.getId());
                            setPublisherToFullScreen();
                        }
                        videoCallUsersAdapter.setViewList(listOfSmallViews);
                        smallViewsRecyclerView.setVisibility(VISIBLE);
                    }
                    switchViewButton.setText(getResources().getString(R.string.split_view_icon));
                } else {
                    // Returning to the grid: the strip is emptied and every tile is re-attached to
                    // mContainer, so calculateLayout2's constraints can place it. Each badge gets
                    // the larger main-view margin.
                    currentFullScreenView = null;
                    videoCallUsersAdapter.clearViewList();
                    if (publisherConstraintView != null) {
                        removeFromParentView(publisherConstraintView);
                        mContainer.addView(publisherConstraintView);
                    }

                    for (Subscriber subscriber : mSubscribers) {
                        View view = subscriberViews.get(subscriber);
                        if (view != null) {
                            removeFromParentView(view);
                            mContainer.addView(view);
                        }
                    }

                    for (TextView audioImage : constraintIdAudioTextViewHashMap.values()) {
                        setLayoutParamsMargin(audioImage, true);
                    }

                    calculateLayout2();
                    switchViewButton.setText(getResources().getString(R.string.full_screen_icon));
                }
                // Flipped after both branches, so each branch reads the mode being left.
                isSplitScreen = !isSplitScreen;
            }
        });

        screenShareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Check if we have write permission */
                int permission = ContextCompat.checkSelfPermission(VideoCallActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission2 = ContextCompat.checkSelfPermission(VideoCallActivity.this, Manifest.permission.RECORD_AUDIO);
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both are granted. With one denied the sum is 0 + -1 = -1, which takes this
                // branch.
                if (permission + permission2 != PackageManager.PERMISSION_GRANTED) {
                    // If neither permission needs a rationale, the system dialog is requested
                    // directly; otherwise a snackbar explains and asks again on ENABLE. Either way
                    // the grant only reaches onPermissionsGranted, which just logs, so the button
                    // must be tapped again to start sharing.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(VideoCallActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(VideoCallActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        // Show dialogue
                        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions(VideoCallActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSIONS);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), R.string.label_permissions, Snackbar.LENGTH_INDEFINITE)
                                .setAction("ENABLE",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ActivityCompat.requestPermissions(VideoCallActivity.this, new String[]{
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                                                        REQUEST_PERMISSIONS);
                                            }
                                        }).show();
                    }
                } else {
                    onToggleScreenShare();
                }
            }
        });

        // Must run before showBadgeNumber and before the chat button listener, since both use
        // bottomSheetBehavior.
        initBottomSheetChat();
        showBadgeNumber();

        // Expanding the sheet fires the callback in initBottomSheetBehavior, which clears the
        // unread count.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        lightenBottomButtons();
    }

    /**
     * The ViewModel is scoped to this activity and is used only when the last moderator drops.
     */
    private void initVideoCallViewModel() {
        videoCallViewModel = new ViewModelProvider(this).get(VideoCallViewModel.class);
    }

    private void lightenBottomButtons() {
        // The brand colour is lightened by a factor of 1.15 in ColorUtils and applied with SRC
        // mode, so the filter colour replaces the drawable's own colour.
        int col = ColorUtils.lightenColor(getResources().getColor(R.color.general_brand), 1.15f);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(col, PorterDuff.Mode.SRC);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.video_bottom_button_circle);
        // The same Drawable instance backs all four buttons, so this filter, and any later change
        // to the drawable, shows on each of them.
        drawable.setColorFilter(filter);
        audioToggleButton.setBackground(drawable);
        videoToggleButton.setBackground(drawable);
        swapCameraButton.setBackground(drawable);
        chatButton.setBackground(drawable);
    }

    private void createAndSetRecyclerViewAdapter() {
        // Created once, on the first call to setCollectionView; later calls reuse it and only swap
        // its list.
        if (videoCallUsersAdapter == null) {
            videoCallUsersAdapter = new VideoCallUsersAdapter(VideoCallActivity.this, smallViewList);
            // With a cache size of 0, item views that scroll off screen go straight to the
            // recycled pool instead of being kept bound.
            smallViewsRecyclerView.setItemViewCacheSize(0);
            smallViewsRecyclerView.setAdapter(videoCallUsersAdapter);
        }
    }

    /**
     * Detaches the tile from wherever it sits (the container or a strip card) and adds it back to
     * mContainer as the last child, so it draws above the others. It then constrains the tile to
     * fill the container and records it as currentFullScreenView.
     */
    private void setViewToFullScreen(View view) {
        Timber.d("FULL SCREEN - view");
        if (view != null) {
            mContainer.removeView(view);
        }
        currentFullScreenView = view;
        removeFromParentView(view);
        mContainer.addView(view);

        // ConstraintSetHelper collects constraints for the container's children, and applyToLayout
        // writes them to mContainer.
        ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper(R.id.main_container);
        constraintSetHelper.layoutViewFullScreen(view.getId());
        constraintSetHelper.applyToLayout(mContainer, false);
    }

    /**
     * A view can have only one parent, so every re-attach in this class goes through here first.
     * Parents other than ConstraintLayout or CardView are left alone, and null or detached views
     * are ignored.
     */
    private void removeFromParentView(View view) {
        if (view != null && view.getParent() != null) {
            if (view.getParent() != null) {
                if (view.getParent() instanceof ConstraintLayout) {
                    ((ConstraintLayout) view.getParent()).removeView(view);
                }
                if (view.getParent() instanceof CardView) {
                    ((CardView) view.getParent()).removeView(view);
                }
            }
        }
    }

    /**
     * Receives the user's answer to the screen-capture consent started in shareScreen. Any other
     * request code, a refusal or a null projection leaves every field unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        if (mMediaProjection == null) {
            return;
        }

        Toast.makeText(this, "Screen Sharing started", Toast.LENGTH_SHORT).show();
        screenShareButton.setTextColor(getResources().getColor(R.color.highlight_colour));
        // Puts the call into picture-in-picture so the user can move to the content being shared.
        onUserLeaveHint();
        // The screen publisher is built and published before the ImageReader and virtual display
        // exist; frames start once the display below begins mirroring.
        createNewPublisher(true);

        mSession.publish(mPublisherScreenShare);

        // This path uses the real screen size and density, unlike createVirtualDisplay's fixed 720
        // x 1280.
        int screenDensity = getResources().getDisplayMetrics().densityDpi;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The reader is created once and reused by later shares. It holds up to two RGBA_8888
        // images and is also added to imageReaders, the list given to ScreensharingCapturer.
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            imageReaders.add(imageReader);
        }

        // AUTO_MIRROR makes the virtual display copy the default display's content into the
        // reader's surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screencap", width, height, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null /*Callbacks*/, null /* Handler */);
    }

    /**
     * Starts or stops sharing depending on isScreenShare, then flips that flag.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onToggleScreenShare() {
        if (isScreenShare) {
            stopScreenSharing();
        } else {
            shareScreen();
        }
        isScreenShare = !isScreenShare;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        // The foreground service is started before consent or capture begins; stopService stops it
        // when sharing ends or the activity is destroyed.
        Intent i = new Intent(this, ScreenShareService.class);
        ContextCompat.startForegroundService(this, i);
        // Without a projection, the system consent screen is shown and the flow continues in
        // onActivityResult. An existing projection is reused directly.
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            return;
        }
        mVirtualDisplay = createVirtualDisplay();
    }

    /**
     * Removes the camera view from the container, unpublishes it, destroys it and clears the
     * field; mPublisher must be non-null on entry. The null checks in the click listeners depend
     * on the cleared field.
     */
    private void destroyPublisher() {
        mContainer.removeView(mPublisher.getView());
        mSession.unpublish(mPublisher);

        mContainer.removeView(mPublisher.getView());
        mPublisher.destroy();
        mPublisher = null;
    }

    /**
     * Same teardown for the screen-share publisher; disconnectSession checks for null first, and
     * stopScreenSharing calls it only once a display exists.
     */
    private void destroyPublisherScreenShare() {
        mContainer.removeView(mPublisherScreenShare.getView());
        mSession.unpublish(mPublisherScreenShare);

        mContainer.removeView(mPublisherScreenShare.getView());
        mPublisherScreenShare.destroy();
        mPublisherScreenShare = null;
    }

    /**
     * Shared by onActivityResult, which creates it, and createVirtualDisplay, which needs it to
     * exist already.
     */
    private ImageReader imageReader;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        // Mirrors into the existing imageReader surface at the fixed DISPLAY_WIDTH x
        // DISPLAY_HEIGHT size, using the density read in onCreate.
        return mMediaProjection.createVirtualDisplay(
                "MainActivity",
                DISPLAY_WIDTH,
                DISPLAY_HEIGHT,
                mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR /*flags*/,
                imageReader.getSurface() /*surface*/,
                null /*callback*/,

                null /*handler*/);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        // Without a virtual display nothing is running, so a second stop does nothing.
        if (mVirtualDisplay == null) {
            return;
        }
        // Order: frames stop first (the display), then the projection, then the stream is
        // unpublished, then the foreground service stops.
        mVirtualDisplay.release();
        mVirtualDisplay = null;
        destroyMediaProjection();
        destroyPublisherScreenShare();
        stopService();
        Toast.makeText(this, "Screen Sharing stopped", Toast.LENGTH_SHORT).show();

        screenShareButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void createNewPublisher(boolean screenSharing) {
        // Also overwrites the userName field, which onSignalReceived uses as the sender label for
        // this device's chat messages.
        userName = getUserName() + " Screen Share";

        final Publisher.Builder builder = new Publisher.Builder(VideoCallActivity.this).name(userName);

        // Only with screenSharing true does the publisher take frames from ScreensharingCapturer;
        // otherwise the builder's default capturer is used.
        if (screenSharing) {
            ScreensharingCapturer screensharingCapturer = new ScreensharingCapturer(this, imageReaders);
            builder.capturer(screensharingCapturer);
        }

        mPublisherScreenShare = builder.build();
        // Marks the stream as screen content; onStreamReceived checks for that type to show a
        // remote share full screen.
        mPublisherScreenShare.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen);

        mPublisherScreenShare.setAudioFallbackEnabled(false);

        // Replaces the camera view at index 0 with the screen-share view, which gets its own fixed
        // id.
        publisherVideoView.remove(0);
        mPublisherScreenShare.getView().setId(R.id.publisher_screen_share_view_id);
        publisherVideoView.add(mPublisherScreenShare.getView());

        mPublisherScreenShare.setPublisherListener(VideoCallActivity.this);
        mPublisherScreenShare.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
    }

    /**
     * Returns the stored USER_NAME from the app's private preferences; a missing or blank value
     * gives "Me".
     */
    private String getUserName() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String userName = sharedPref.getString("USER_NAME", "Me");
        if (!userName.trim().equals("")) {
            return userName;
        }
        return "Me";
    }

    /**
     * Only logs when no projection exists, so onDestroy can call it whether or not a share ever
     * ran.
     */
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session must be told about the resume, but before permissions are granted no session
        // exists.
        MyApplication.getInstance().trackScreenView("video_call");

        if (mSession == null) {
            return;
        }
        mSession.onResume();
    }

    @Override
    protected void onDestroy() {
        // alert is static and so shared by every instance of this activity; it is dismissed and
        // cleared before teardown.
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
        // Teardown order: subscribers, both publishers and the session first, then the projection
        // and the service, all before super.onDestroy.
        disconnectSession();
        destroyMediaProjection();
        stopService();
        super.onDestroy();
    }

    public void stopService() {
        Intent service = new Intent(this, ScreenShareService.class);
        stopService(service);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-invokes the @AfterPermissionGranted method for
        // RC_VIDEO_APP_PERM.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds the camera publisher with the stored user name, this activity as listener, fill
     * scaling and the starting mute flags. Publishing happens later, in onConnected.
     */
    private void startPublisherPreview() {
        Timber.d("startPublisherPreview");
        userName = getUserName();
        mPublisher = new Publisher.Builder(this).name(userName).build();

        mPublisher.setPublisherListener(this);
        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        // Set the default microphone and camera settings for the call
        mPublisher.setPublishVideo(publishVideo);
        mPublisher.setPublishAudio(publishAudio);
    }

    /**
     * Called first from onCreate and again after EasyPermissions reports the grant; without the
     * permissions it only asks for them.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {

            // Texture views are requested, so the SDK renders video into TextureView-based views.
            mSession = new Session.Builder(this, apiKey, sessionId).sessionOptions(new Session.SessionOptions() {
                @Override
                public boolean useTextureViews() {
                    return true;
                }
            }).build();

            mSession.setSessionListener(this);
            mSession.setSignalListener(this);
            mSession.setArchiveListener(this);
            // Connecting is asynchronous; the publisher built below is published only in
            // onConnected.
            mSession.connect(token);

            // start preview
            startPublisherPreview();
            // The fixed id lets the video toggle and the starting mute check find this view with
            // findViewById.
            mPublisher.getView().setId(R.id.publisher_view_id);
            publisherVideoView.add(mPublisher.getView());

            // The publisher tile is a ConstraintLayout. The name label is added first and the
            // video view on top of it, so the label shows whenever the video view is hidden.
            ConstraintLayout pubConstraintView = new ConstraintLayout(this);
            pubConstraintView.setId(R.id.constraint_publisher);
            ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper(pubConstraintView.getId());

            TextView textView = new TextView(this);
            textView.setBackgroundColor(getResources().getColor(R.color.video_call_transparent));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setText(mPublisher.getName());
            textView.setId(R.id.user_name_publisher);

            pubConstraintView.addView(textView);
            constraintSetHelper.layoutViewCenterVertically(R.id.user_name_publisher, pubConstraintView.getId());
            constraintSetHelper.layoutViewCenterHorizontally(R.id.user_name_publisher, pubConstraintView.getId());
            constraintSetHelper.layoutViewFullScreen(textView.getId());

            pubConstraintView.addView(mPublisher.getView());
            constraintSetHelper.layoutViewFullScreen(textView.getId());

            // The mic-off badge sits at the bottom-right with a 30 px margin until
            // getListOfSmallViews or the grid toggle resets it in dp.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomToBottom = PARENT_ID;
            layoutParams.endToEnd = PARENT_ID;
            layoutParams.bottomMargin = 30;
            layoutParams.rightMargin = 30;

            TextView audioOffImage = new TextView(this);
            audioOffImage.setBackgroundResource(R.drawable.red_rounded_background);
            Typeface fontawesomefont = ResourcesCompat.getFont(this, R.font.fa_solid_900);
            audioOffImage.setTypeface(fontawesomefont);
            audioOffImage.setText(R.string.mic_off_icon);
            audioOffImage.setTextColor(getResources().getColor(R.color.white));
            // 35 dp converted to pixels with rounding; at density 3.0 that is (int)(105 + 0.5) =
            // 105 px.
            int widthHeightInDp = 35;
            final float scale = getResources().getDisplayMetrics().density;
            int widthHeightInPixels = (int) (widthHeightInDp * scale + 0.5f);
            audioOffImage.setWidth(widthHeightInPixels);
            audioOffImage.setHeight(widthHeightInPixels);
            audioOffImage.setGravity(Gravity.CENTER);
            audioOffImage.setId(ViewCompat.generateViewId());
            audioOffImage.setLayoutParams(layoutParams);
            audioOffImage.setVisibility(GONE);

            // Registered by tile id so later margin changes can find it.
            constraintIdAudioTextViewHashMap.put(pubConstraintView.getId(), audioOffImage);
            pubConstraintView.addView(audioOffImage);
            constraintSetHelper.applyToLayout(pubConstraintView, true);
            publisherConstraintView = pubConstraintView;

            mContainer.addView(pubConstraintView);
            // The publisher tile is entry 0 of smallViewList, which is the position
            // onStreamDropped's index arithmetic depends on.
            smallViewList.add(pubConstraintView);
            pubConstraintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the publisher full screen when in grid mode or when another tile is
                    // full screen; tapping the tile that is already full screen does nothing.
                    if (isSplitScreen || currentFullScreenView != pubConstraintView) {
                        Timber.d("CLICK Publisher Activity click");
                        switchViewButton.setText(getResources().getString(R.string.split_view_icon));
                        isSplitScreen = false;
                        setPublisherToFullScreen();

                        setCollectionView(publisherConstraintView);
                    }
                }
            });

            // Each level update may move the active speaker. It also refreshes the badge from the
            // stream's audio flag; before the stream exists, the badge is left as it is.
            mPublisher.setAudioLevelListener(new PublisherKit.AudioLevelListener() {
                @Override
                public void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel) {

                    setActiveSpeaker(audioLevel, pubConstraintView, null);
                    if (publisherKit.getStream() != null) {
                        if (!publisherKit.getStream().hasAudio()) {
                            audioOffImage.setVisibility(VISIBLE);
                        } else {
                            audioOffImage.setVisibility(GONE);
                        }
                    }

                }
            });

            // With no subscribers yet, this lays the publisher out full screen.
            calculateLayout2();

            // Brings the buttons and views in line with the starting mute flags.
            if (!publishVideo) {
                videoToggleButton.setText(R.string.video_off_icon);
                View publisherView = findViewById(R.id.publisher_view_id);
                if (publisherView != null) {
                    publisherView.setVisibility(GONE);
                }
            }

            if (!publishAudio) {
                View audioPublisherView = findViewById(R.id.audio_publisher);
                audioToggleButton.setText(R.string.mic_off_icon);
                if (audioPublisherView != null) {
                    audioPublisherView.setVisibility(VISIBLE);
                }
            }

        } else {
            // Rationale text for the system request; results arrive through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    @Override // EasyPermissions.PermissionCallbacks implementation
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Only logs; the session is started by the @AfterPermissionGranted re-run.
        Timber.d("onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    @Override // EasyPermissions.PermissionCallbacks implementation
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Timber.d("onPermissionsDenied:" + requestCode + ":" + list.size());

        // Acts only when the user chose not to be asked again; a plain denial shows nothing more
        // and the call is never started.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setRationale(getString(R.string.rationale_ask_again))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM)
                    .build()
                    .show();
        }
    }

    /**
     * Does nothing before a session exists. Each subscriber is unsubscribed and destroyed, both
     * publishers are unpublished and destroyed, and then the session disconnects; onDisconnected
     * later clears mSession.
     */
    private void disconnectSession() {
        if (mSession == null) {
            return;
        }

        if (mSubscribers.size() > 0) {
            for (Subscriber subscriber : mSubscribers) {
                if (subscriber != null) {
                    mSession.unsubscribe(subscriber);
                    subscriber.destroy();
                }
            }
        }
        if (mPublisherScreenShare != null) {
            destroyPublisherScreenShare();
        }
        if (mPublisher != null) {
            destroyPublisher();
        }
        mSession.disconnect();
    }

    /**
     * The local connection gets its chat colour once connected, when its connection id is known;
     * onSignalReceived looks colours up by connection id.
     */
    @Override
    public void onConnected(Session session) {
        Timber.i("Session Connected");
        // Publishing is done here because it needs a connected session.
        mSession.publish(mPublisher);
        int chatBallColor = BitmapUtils.generateRandomColor(goldenRationConjugate);
        connectionConnectionColorMap.put(mSession.getConnection().getConnectionId(), chatBallColor);
    }



    @Override
    public void onDisconnected(Session session) {
        Timber.i("Session Disconnected");
        // After this, calls that check mSession for null, such as onResume and disconnectSession,
        // skip their work.
        mSession = null;
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Timber.d("onStreamReceived: New stream " + stream.getStreamId() +
                " in session " + session.getSessionId() + " name " + stream.getName());

        // The name and colour are keyed by connection id, so chat signals from this participant
        // can be labelled.
        connectionConnectionNamesMap.put(stream.getConnection().getConnectionId(), stream.getName());

        int chatBallColor = BitmapUtils.generateRandomColor(goldenRationConjugate);

        connectionConnectionColorMap.put(stream.getConnection().getConnectionId(), chatBallColor);

        final Subscriber subscriber = new Subscriber.Builder(this, stream).build();
        // Subscribed before any tile exists; the tile is built below and the video view is added
        // to it.
        mSession.subscribe(subscriber);
        mSubscribers.add(subscriber);
        mSubscriberStreams.put(stream, subscriber);
        // Connection data carries "name=...,userLevel=..."
        try {
            String connectionData = subscriber.getStream().getConnection().getData();
            // ",userLevel=" is 11 characters long, so the substring is whatever follows it; for
            // "name=Ann,userLevel=moderator" that is "moderator". Any parsing exception just
            // leaves the count unchanged.
            String value = connectionData.substring(connectionData.indexOf(",userLevel=") +
                    11);
            if (value.trim().equals("moderator"))
                numberOfModerators += 1;
        } catch (Exception e) {
            //Ignore
        }

        // With at least one remote participant, the grid/strip toggle becomes usable.
        viewToggleButton.setVisibility(VISIBLE);
        int subscriberViewId = ViewCompat.generateViewId();
        subscriber.getView().setId(subscriberViewId);
        // Generated ids keep tiles distinct in the ConstraintSet rules and in the id-keyed maps.
        final int constraintViewId = ViewCompat.generateViewId();

        final ConstraintLayout constraintLayout = new ConstraintLayout(this);
        constraintLayout.setId(constraintViewId);
        constraintLayout.setBackgroundColor(Color.BLACK);
        // The tag is the tile id as a string, recorded in subscriberTags so the tile can be
        // removed by tag.
        constraintLayout.setTag(String.valueOf(constraintViewId));
        subscriberTags.put(subscriber, String.valueOf(constraintViewId));
        ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper(constraintLayout.getId());

        TextView nameTextView = new TextView(this);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setGravity(Gravity.CENTER);
        try {
            String connectionData = subscriber.getStream().getConnection().getData();
            // The name is the text between "name=" and ",userLevel="; for
            // "name=Ann,userLevel=guest" it is "Ann". Missing markers or null data throw, which
            // gives a fallback such as "User 2", taken from the list size.
            String value = connectionData.substring(connectionData.indexOf("name=") + 5,
                    connectionData.indexOf(",userLevel="));
            nameTextView.setText(value);
        } catch (Exception e) {
            nameTextView.setText("User " + mSubscribers.size());
        }

        nameTextView.setId(ViewCompat.generateViewId());
        constraintLayout.addView(nameTextView);

        constraintSetHelper.layoutViewCenterVertically(R.id.user_name_publisher, constraintViewId);
        constraintSetHelper.layoutViewCenterHorizontally(R.id.user_name_publisher, constraintViewId);
        constraintSetHelper.layoutViewFullScreen(nameTextView.getId());
        // The video view is added after the label, so it covers the label while visible.
        constraintLayout.addView(subscriber.getView());
        constraintSetHelper.layoutViewFullScreen(nameTextView.getId());

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomToBottom = PARENT_ID;
        layoutParams.endToEnd = PARENT_ID;
        layoutParams.bottomMargin = 30;
        layoutParams.rightMargin = 30;

        TextView audioOffImage = new TextView(this);
        audioOffImage.setBackgroundResource(R.drawable.red_rounded_background);
        Typeface fontawesomefont = ResourcesCompat.getFont(this, R.font.fa_solid_900);
        audioOffImage.setTypeface(fontawesomefont);
        audioOffImage.setText(R.string.mic_off_icon);
        audioOffImage.setTextColor(getResources().getColor(R.color.white));
        int widthHeightInDp = 35;
        final float scale = getResources().getDisplayMetrics().density;
        int widthHeightInPixels = (int) (widthHeightInDp * scale + 0.5f);
        audioOffImage.setWidth(widthHeightInPixels);
        audioOffImage.setHeight(widthHeightInPixels);
        audioOffImage.setGravity(Gravity.CENTER);
        audioOffImage.setId(ViewCompat.generateViewId());
        audioOffImage.setLayoutParams(layoutParams);
        audioOffImage.setVisibility(GONE);

        // The badge starts from the stream's audio flag and is then kept current by the audio
        // listener.
        constraintIdAudioTextViewHashMap.put(constraintViewId, audioOffImage);
        constraintLayout.addView(audioOffImage);
        constraintSetHelper.applyToLayout(constraintLayout, true);
        if (!stream.hasAudio()) {
            audioOffImage.setVisibility(VISIBLE);
        } else {
            audioOffImage.setVisibility(GONE);
        }

        // The tile is added to each collection in the same order as mSubscribers, and to
        // mContainer so constraints can place it.
        subscriberViews.put(subscriber, constraintLayout);
        mSubscriberConstraintViewIds.add(constraintViewId);
        mContainer.addView(constraintLayout);

        smallViewList.add(constraintLayout);


        // Tapping a tile that is not already full screen switches to strip mode with that tile
        // full screen.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFullScreenView == null || currentFullScreenView != constraintLayout) {
                    Timber.d("CLICK Activity click");
                    switchViewButton.setText(getResources().getString(R.string.split_view_icon));
                    isSplitScreen = false;
                    setViewToFullScreen(constraintLayout);
                    setCollectionView(constraintLayout);
                }
            }
        });

        subscriber.setVideoListener(new SubscriberKit.VideoListener() {
            @Override
            public void onVideoDataReceived(SubscriberKit subscriberKit) {

            }

            // Hiding the video view reveals the name label underneath.
            @Override
            public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {
                subscriber.getView().setVisibility(GONE);
            }

            @Override
            public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {
                subscriber.getView().setVisibility(VISIBLE);
            }

            @Override
            public void onVideoDisableWarning(SubscriberKit subscriberKit) {

            }

            @Override
            public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

            }
        });

        subscriber.setAudioLevelListener(new SubscriberKit.AudioLevelListener() {
            @Override
            public void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {

                setActiveSpeaker(audioLevel, constraintLayout, null);
                // The badge is refreshed on every level update, not only on change.
                if (!subscriberKit.getStream().hasAudio()) {
                    audioOffImage.setVisibility(VISIBLE);
                } else {
                    audioOffImage.setVisibility(GONE);
                }

            }
        });

        if (!stream.hasVideo()) {
            subscriber.getView().setVisibility(GONE);
        }
        if (!stream.hasAudio()) {
            audioOffImage.setVisibility(VISIBLE);
        } else {
            audioOffImage.setVisibility(GONE);
        }

        // A remote screen share becomes screenShareView.
        if (stream.getStreamVideoType().getVideoType() == Stream.StreamVideoType.StreamVideoTypeScreen.getVideoType()) {
            screenShareView = constraintLayout;
        }

        // For ordinary streams, grid mode recomputes the grid with the new tile, and strip mode
        // refreshes the strip around the current full-screen tile. While a screen share is
        // showing, neither happens.
        if (screenShareView == null) {
            if (isSplitScreen) {
                calculateLayout2();
            } else {
                setCollectionView(currentFullScreenView);
            }
        }

        // A screen share, whether new or already showing, stays full screen, the strip shows every
        // other tile, and the share and layout buttons are hidden.
        if (screenShareView != null) {
            setViewToFullScreen(screenShareView);
            setCollectionView(screenShareView);
            setScreenShareButtons(true);
        }
    }

    /**
     * true hides the local share button, the layout toggle and the strip. false restores the two
     * buttons and shows the strip only in strip mode.
     */
    private void setScreenShareButtons(boolean screenShare) {
        if (screenShare) {
            screenShareButtonLayout.setVisibility(GONE);
            viewToggleButton.setVisibility(GONE);
            smallViewsRecyclerView.setVisibility(GONE);
        } else {
            screenShareButtonLayout.setVisibility(VISIBLE);
            viewToggleButton.setVisibility(VISIBLE);
            if (isSplitScreen) {
                smallViewsRecyclerView.setVisibility(GONE);
            } else {
                smallViewsRecyclerView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Ignores levels of 0.12 or less, and ignores every level while a remote screen share is
     * shown.
     */
    private void setActiveSpeaker(float audioLevel, ConstraintLayout currentView, ImageView imageView) {

        // audioLevel is a value between 0.0 and 1.0
        long currentTime = System.currentTimeMillis();

        if (audioLevel > 0.12f && screenShareView == null) {
            // In grid mode with at least one subscriber, the border moves to the speaking tile on
            // every qualifying update, with no time limit.
            if (isSplitScreen && mSubscribers != null && mSubscribers.size() > 0) {
                highlightActiveSpeaker(currentView);
            } else {
                // Otherwise there is at most one switch per second across all speakers; a switch
                // at 4000 ms blocks the next until after 5000 ms. The publisher tile is never made
                // full screen this way, and the border is removed on each accepted update.
                long diff1Time = currentTime - startTimeMillis;
                if (diff1Time > 1000L) {
                    startTimeMillis = currentTime;
                    if (currentView != null && currentView.getId() != R.id.constraint_publisher) {
                        if (currentFullScreenView == null || currentFullScreenView != currentView) {
                            setCollectionView(currentView);
                            setViewToFullScreen(currentView);
                        }
                    }
                    removeFromParentView(highlight);
                }
            }
        }
    }

    /**
     * Creates the border lazily with a generated id and MATCH_PARENT size, then moves it into the
     * given tile. It is detached first because a view that still has a parent cannot be added
     * elsewhere.
     */
    @SuppressLint("NewApi")
    private void highlightActiveSpeaker(ConstraintLayout cView) {
        if (highlight == null) {
            int highlightId = ViewCompat.generateViewId();
            highlight = new ConstraintLayout(this);
            highlight.setId(highlightId);
            highlight.setBackgroundResource(R.drawable.video_highlight_border);
            highlight.setTag(String.valueOf(highlightId));

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            highlight.setLayoutParams(layoutParams);
        }

        if (highlight.getParent() != null) {
            removeFromParentView(highlight);
        }

        // Added last, so it draws over the tile's video and label.
        cView.addView(highlight);
    }

    /**
     * Fills the strip with every tile except the given one and makes the strip visible, creating
     * the adapter on first use. The given view must be non-null.
     */
    private void setCollectionView(View viewToBeRemoved) {
        createAndSetRecyclerViewAdapter();
        List<View> listOfSmallViews = getListOfSmallViews(viewToBeRemoved.getId());
        videoCallUsersAdapter.setViewList(listOfSmallViews);
        smallViewsRecyclerView.setVisibility(VISIBLE);
    }

    /**
     * Returns the tiles other than the one with the given id, in smallViewList order. As a side
     * effect, strip badges get the 3 dp margin and the excluded tile's badge gets the 10 dp
     * margin.
     */
    private List<View> getListOfSmallViews(int viewToBeRemovedId) {
        List<View> smallViewList = new ArrayList<>();
        for (View view : this.smallViewList) {
            if (view.getId() != viewToBeRemovedId) {
                smallViewList.add(view);
                TextView audioImageView = constraintIdAudioTextViewHashMap.get(view.getId());
                setLayoutParamsMargin(audioImageView, false);
            } else {
                TextView audioImageView = constraintIdAudioTextViewHashMap.get(viewToBeRemovedId);
                setLayoutParamsMargin(audioImageView, true);
            }
        }
        return smallViewList;
    }

    /**
     * Fresh params anchor the badge at the bottom-right with 10 dp on the main view or 3 dp in the
     * strip. At density 2.0 that is (int)(20 + 0.5) = 20 px or (int)(6 + 0.5) = 6 px. A null badge
     * is ignored.
     */
    public void setLayoutParamsMargin(TextView audioImageView, boolean mainView) {
        if (audioImageView != null) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomToBottom = PARENT_ID;
            layoutParams.endToEnd = PARENT_ID;
            int marginInDp = 3;
            if (mainView) {
                marginInDp = 10;
            }
            final float scale = getResources().getDisplayMetrics().density;
            int marginInPixels = (int) (marginInDp * scale + 0.5f);
            layoutParams.bottomMargin = marginInPixels;
            layoutParams.rightMargin = marginInPixels;

            audioImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Undoes onStreamReceived for one stream. If that stream was the last moderator, the call ends
     * instead.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Timber.d("onStreamDropped: Stream " + stream.getStreamId() +
                " dropped from session " + session.getSessionId());

        // Streams that were never subscribed here have no entry and are ignored.
        final Subscriber subscriber = mSubscriberStreams.get(stream);
        if (subscriber == null) {
            return;
        }

        try {
            String connectionData = subscriber.getStream().getConnection().getData();
            String value = connectionData.substring(connectionData.indexOf(",userLevel=") +
                    11);
            if (value.trim().equals("moderator")) {
                numberOfModerators -= 1;

                // For example, with two moderators the first drop leaves 1 and the call goes on;
                // the second drop leaves 0 and ends it.
                if (numberOfModerators < 1) {

                    // The view model update runs on its own single-thread executor, off the main
                    // thread, while the dialog is shown at once.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> videoCallViewModel.moveUpdateToCompleted(updateId));

                    // Returns before any tile cleanup; the dialog's OK finishes the activity, and
                    // onDestroy then disconnects.
                    leaveTheCall(true);
                    return;
                }

            }
        } catch (Exception e) {
            //Ignore
        }

        // Later chat signals from this connection get no name and a fresh colour.
        connectionConnectionNamesMap.remove(stream.getConnection().getConnectionId());
        connectionConnectionColorMap.remove(stream.getConnection().getConnectionId());

        // A dropped screen share clears screenShareView and restores the buttons. Any other stream
        // produces a departure toast with the parsed name.
        if (stream.getStreamVideoType().getVideoType() == Stream.StreamVideoType.StreamVideoTypeScreen.getVideoType()) {
            screenShareView = null;
            setScreenShareButtons(false);
        } else {
            try {
                String connectionData = subscriber.getStream().getConnection().getData();
                String value = connectionData.substring(connectionData.indexOf("name=") + 5,
                        connectionData.indexOf(",userLevel="));
                Toast.makeText(this, value + " left the call", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                //Ignore
            }
        }

        int index = this.mSubscribers.indexOf(subscriber);
        // The publisher tile holds index 0 of smallViewList, so subscriber i sits at i + 1. With
        // subscribers [A, B], dropping B (index 1) removes small-list entry 2.
        smallViewList.remove(index + 1);
        this.mSubscribers.remove(subscriber);
        mSubscriberStreams.remove(stream);
        this.mContainer.removeView(subscriber.getView());
        subscriberViews.remove(subscriber);
        // Removed at the same index as in mSubscribers, so the two lists stay aligned for
        // calculateLayout2.
        mSubscriberConstraintViewIds.remove(index);
        View subscriberView = subscriberViews.get(subscriber);
        this.mContainer.removeView(subscriberView);
        String tag = subscriberTags.get(subscriber);

        // The tile is found by the tag set in onStreamReceived and removed from the container.
        View view1 = mContainer.findViewWithTag(tag);
        this.mContainer.removeView(view1);

        // When the last remote participant is gone, the toggle is hidden, the strip is emptied and
        // the publisher goes full screen.
        if (this.mSubscribers != null && this.mSubscribers.isEmpty()) {
            viewToggleButton.setVisibility(GONE);
            if (videoCallUsersAdapter != null) {
                videoCallUsersAdapter.clearViewList();
            }
            removeFromParentView(highlight);
            setPublisherToFullScreen();
        } else if (isSplitScreen) {
            smallViewsRecyclerView.setVisibility(GONE);

            // In grid mode the container is rebuilt from the publisher and the remaining tiles,
            // and calculateLayout2 positions them; the addView order only affects which tile draws
            // on top.
            mContainer.removeAllViews();
            removeFromParentView(publisherConstraintView);
            mContainer.addView(publisherConstraintView);

            for (Map.Entry<Subscriber, View> entry : subscriberViews.entrySet()) {

                View view = entry.getValue();
                removeFromParentView(view);
                mContainer.addView(view);
            }
            calculateLayout2();
        } else {
            View currentView = subscriberViews.get(subscriber);
            if (currentView != null) {
                if (currentFullScreenView == null || currentFullScreenView.getId() == currentView.getId()) {
                    setPublisherToFullScreen();
                } else {
                    setCollectionView(currentFullScreenView);
                }
            } else {
                setPublisherToFullScreen();
            }
        }
    }

    /**
     * Records the publisher tile as full screen, fills the strip with the other tiles, re-attaches
     * the publisher tile to mContainer and sets its height to MATCH_PARENT.
     * publisherConstraintView must be non-null.
     */
    private void setPublisherToFullScreen() {
        Timber.d("FULL SCREEN - publisher");
        currentFullScreenView = publisherConstraintView;
        if (publisherConstraintView != null) {
            mContainer.removeView(publisherConstraintView);
        }
        setCollectionView(publisherConstraintView);
        removeFromParentView(publisherConstraintView);
        mContainer.addView(publisherConstraintView);
        // Reads the params mContainer assigned during addView, then sets the changed params on the
        // view found by the publisher tile's id.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) publisherConstraintView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ConstraintLayout pubConstraintView = findViewById(R.id.constraint_publisher);
        pubConstraintView.setLayoutParams(layoutParams);

    }

    /**
     * Static, so one dialog reference is shared across instances; onDestroy dismisses it and
     * clears it.
     */
    private static AlertDialog alert;

    /**
     * A session error shows a blocking dialog whose only button closes the activity.
     */
    @Override
    public void onError(Session session, OpentokError opentokError) {
        Timber.e("Session error: %s", opentokError.getMessage());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.session_connect_error))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.close_text), (dialog, id) -> {
                    alert.dismiss();
                    finish();
                });
        alert = builder.create();
        // Showing is skipped for an activity that is finishing or destroyed, since its window can
        // no longer host the dialog.
        if (!isFinishing() && !isDestroyed()) {
            alert.show();
        }
    }

    /**
     * Signals from this device's own connection are kept and marked non-remote, so a sent message
     * appears when the session delivers it back.
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        boolean remoteSignal = true;
        if (connection.equals(mSession.getConnection())) {
            remoteSignal = false;
        }

        if (type != null) {
            if (type.equals(SIGNAL_TYPE_CHAT)) {

                Date date = new Date();
                // 12-hour clock with an AM/PM marker in the device locale, for example "03:07 PM".
                String strDateFormat = "hh:mm aa";
                SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());

                String strDate = dateFormat.format(date);
                String message = data;
                // A chat from a connection with no colour entry (for example one with no stream)
                // gets a new colour.
                Integer storedColor = connectionConnectionColorMap.get(connection.getConnectionId());
                int chatBallColor = storedColor != null ? storedColor : BitmapUtils.generateRandomColor(goldenRationConjugate);
                // Remote names come from connectionConnectionNamesMap and are null for a
                // connection whose stream was never received; local messages use userName.
                if (remoteSignal) {
                    String connectionName = connectionConnectionNamesMap.get(connection.getConnectionId());
                    showMessage(message, connectionName, strDate, chatBallColor, remoteSignal);
                } else {
                    showMessage(message, userName, strDate, chatBallColor, remoteSignal);
                }
                // Scrolls so the newest message stays in view.
                mMessageHistoryListView.scrollToPosition(mMessageHistory.getItemCount() - 1);
                // Counted even for messages sent from this device; showBadgeNumber resets the
                // count to zero while the sheet is expanded.
                textMessageCounter++;
                showBadgeNumber();
            }
        }
    }

    /**
     * Wraps the fields in a SignalMessage and appends it to the chat adapter.
     */
    private void showMessage(String message, String sentBy, String timeMessageWasSent, int chatBallColor, boolean remoteSignal) {
        SignalMessage signalMessage = new SignalMessage(message, sentBy, timeMessageWasSent, chatBallColor, remoteSignal);
        mMessageHistory.addMessage(signalMessage);
    }

    /**
     * Archive start and stop only toggle the recording indicator; the archive id and name are not
     * read.
     */
    @Override
    public void onArchiveStarted(Session session, String s, String s1) {
        recordingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onArchiveStopped(Session session, String s) {
        recordingLayout.setVisibility(View.GONE);
    }

    /**
     * Publisher stream lifecycle events and errors are only logged.
     */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Timber.i("Publisher onStreamCreated");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Timber.i("Publisher onStreamDestroyed");
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Timber.e("Publisher error: %s", opentokError.getMessage());
    }

    /**
     * Builds the grid for the publisher tile plus every subscriber tile and applies it to
     * mContainer. Tiles are taken from mSubscriberConstraintViewIds in order. Each row spans the
     * full width and holds one tile or two sharing it, and all rows share the height equally.
     */
    private void calculateLayout2() {
        ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper(R.id.main_container);

        int screenDivisions;
        float heightPercentage;

        int numberOfConnectedUsers = mSubscribers.size();
        if (numberOfConnectedUsers == 0) {
            // Alone in the call, the publisher fills the container.
            constraintSetHelper.layoutViewFullScreen(R.id.constraint_publisher);
        } else if (numberOfConnectedUsers == 1) {
            // With one subscriber, the publisher is on top and the subscriber below, each full
            // width and half the height.
            constraintSetHelper.layoutViewAboveView(R.id.constraint_publisher, mSubscriberConstraintViewIds.get(0));
            constraintSetHelper.layoutViewWithTopBound(R.id.constraint_publisher, R.id.main_container);
            constraintSetHelper.layoutViewWithBottomBound(mSubscriberConstraintViewIds.get(0), R.id.main_container);

            constraintSetHelper.layoutViewAllContainerWide(R.id.constraint_publisher, R.id.main_container);
            constraintSetHelper.layoutViewAllContainerWide(mSubscriberConstraintViewIds.get(0), R.id.main_container);

            constraintSetHelper.layoutViewHeightPercent(R.id.constraint_publisher, 0.5f);
            constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(0), 0.5f);
        } else {
            // An even count puts the publisher alone on the top row and the subscribers in pairs
            // below. For 4 subscribers, screenDivisions = 4 / 2 + 1 = 3, so each row takes 1/3 of
            // the height: publisher, then (0, 1), then (2, 3).
            if (numberOfConnectedUsers > 1 && numberOfConnectedUsers % 2 == 0) {
                screenDivisions = numberOfConnectedUsers / 2 + 1;
                heightPercentage = 1f / (float) screenDivisions;

                constraintSetHelper.layoutViewWithTopBound(R.id.constraint_publisher, R.id.main_container);
                constraintSetHelper.layoutViewAllContainerWide(R.id.constraint_publisher, R.id.main_container);
                constraintSetHelper.layoutViewHeightPercent(R.id.constraint_publisher, heightPercentage);

                for (int i = 0; i < numberOfConnectedUsers; i += 2) {
                    // The first pair hangs under the publisher; each later pair hangs under the
                    // pair two places earlier in the list.
                    if (i == 0) {
                        constraintSetHelper.layoutViewAboveView(R.id.constraint_publisher, mSubscriberConstraintViewIds.get(0));
                        constraintSetHelper.layoutViewAboveView(R.id.constraint_publisher, mSubscriberConstraintViewIds.get(1));
                    } else {
                        constraintSetHelper.layoutViewAboveView(mSubscriberConstraintViewIds.get(i - 2), mSubscriberConstraintViewIds.get(i));
                        constraintSetHelper.layoutViewAboveView(mSubscriberConstraintViewIds.get(i - 2), mSubscriberConstraintViewIds.get(i + 1));
                    }
                    constraintSetHelper.layoutTwoViewsOccupyingAllRow(mSubscriberConstraintViewIds.get(i), mSubscriberConstraintViewIds.get(i + 1));

                    constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(i), heightPercentage);
                    constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(i + 1), heightPercentage);
                }
                // The last pair is pinned to the container bottom, which closes the chain.
                constraintSetHelper.layoutViewWithBottomBound(mSubscriberConstraintViewIds.get(numberOfConnectedUsers - 2), R.id.main_container);
                constraintSetHelper.layoutViewWithBottomBound(mSubscriberConstraintViewIds.get(numberOfConnectedUsers - 1), R.id.main_container);
            } else if (numberOfConnectedUsers > 1) {
                // An odd count puts the publisher and subscriber 0 on the top row, then pairs. For
                // 3 subscribers, (3 + 1) / 2 = 2 rows of 1/2: (publisher, 0) and (1, 2). For 5
                // there are 3 rows: (publisher, 0), (1, 2), (3, 4).
                screenDivisions = (numberOfConnectedUsers + 1) / 2;
                heightPercentage = 1f / (float) screenDivisions;

                constraintSetHelper.layoutViewWithTopBound(R.id.constraint_publisher, R.id.main_container);
                constraintSetHelper.layoutViewHeightPercent(R.id.constraint_publisher, heightPercentage);

                constraintSetHelper.layoutViewWithTopBound(mSubscriberConstraintViewIds.get(0), R.id.main_container);
                constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(0), heightPercentage);

                constraintSetHelper.layoutTwoViewsOccupyingAllRow(R.id.constraint_publisher, mSubscriberConstraintViewIds.get(0));

                for (int i = 1; i < numberOfConnectedUsers; i += 2) {
                    // Pair (1, 2) goes under the publisher and subscriber 0; each later pair (i, i
                    // + 1) goes under (i - 2, i - 1).
                    if (i == 1) {
                        constraintSetHelper.layoutViewAboveView(R.id.constraint_publisher, mSubscriberConstraintViewIds.get(1));
                        constraintSetHelper.layoutViewHeightPercent(R.id.constraint_publisher, heightPercentage);

                        constraintSetHelper.layoutViewAboveView(mSubscriberConstraintViewIds.get(0), mSubscriberConstraintViewIds.get(i + 1));
                        constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(0), heightPercentage);
                    } else {
                        constraintSetHelper.layoutViewAboveView(mSubscriberConstraintViewIds.get(i - 2), mSubscriberConstraintViewIds.get(i));
                        constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(i - 2), heightPercentage);

                        constraintSetHelper.layoutViewAboveView(mSubscriberConstraintViewIds.get(i - 1), mSubscriberConstraintViewIds.get(i + 1));
                        constraintSetHelper.layoutViewHeightPercent(mSubscriberConstraintViewIds.get(i - 1), heightPercentage);
                    }
                    constraintSetHelper.layoutTwoViewsOccupyingAllRow(mSubscriberConstraintViewIds.get(i), mSubscriberConstraintViewIds.get(i + 1));
                }
                constraintSetHelper.layoutViewWithBottomBound(mSubscriberConstraintViewIds.get(numberOfConnectedUsers - 2), R.id.main_container);
                constraintSetHelper.layoutViewWithBottomBound(mSubscriberConstraintViewIds.get(numberOfConnectedUsers - 1), R.id.main_container);
            }
        }

        // Writes the constraints to mContainer's children.
        constraintSetHelper.applyToLayout(mContainer, true);
    }

    /**
     * Also called by the minimise button and after screen-share consent. Picture-in-picture needs
     * Android O; on older versions nothing happens.
     */
    @Override
    public void onUserLeaveHint() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isInPictureInPictureMode) {
                try {
                    // The aspect ratio matches the container. If the platform rejects it, for
                    // example a zero or too extreme ratio, picture-in-picture is entered with
                    // default params.
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().
                            setAspectRatio(new Rational(mContainer.getWidth(), mContainer.getHeight())).
                            build());
                } catch (Exception e) {
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                }
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

        // In picture-in-picture only the video card stays: the controls, strip and chat are hidden
        // and the card's corners are squared.
        if (isInPictureInPictureMode) {
            minimiseViewButton.setVisibility(GONE);
            viewToggleButton.setVisibility(GONE);
            screenShareButtonLayout.setVisibility(GONE);
            buttonLayout.setVisibility(GONE);
            smallViewsRecyclerView.setVisibility(GONE);
            if (bottomSheetBehavior != null)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            videoCardView.setRadius(0f);
        } else {
            minimiseViewButton.setVisibility(VISIBLE);
            viewToggleButton.setVisibility(VISIBLE);
            screenShareButtonLayout.setVisibility(VISIBLE);
            buttonLayout.setVisibility(VISIBLE);
            // The strip is shown only in strip mode.
            if (isSplitScreen) {
                smallViewsRecyclerView.setVisibility(GONE);
            } else {
                smallViewsRecyclerView.setVisibility(VISIBLE);
            }
            // A 40 dp corner radius converted to pixels.
            float myRounding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            videoCardView.setRadius(myRounding);
            // Re-applies the screen-share button rule, because the branch above made the share and
            // toggle buttons visible unconditionally.
            setScreenShareButtons(screenShareView != null);
        }

        // Stored last so that onUserLeaveHint sees the new state.
        this.isInPictureInPictureMode = isInPictureInPictureMode;
    }

    /**
     * Wires the chat sheet: the text input, the send and close buttons, and the message list with
     * its adapter.
     */
    private void initBottomSheetChat() {
        initBottomSheetBehavior();
        mMessageEditTextView = findViewById(R.id.et_reply);
        mMessageHistoryListView = findViewById(R.id.home_message_fragment_recycle_view);

        final LinearLayoutManager lm = new LinearLayoutManager(this);
        mMessageHistoryListView.setLayoutManager(lm);

        final TextView reply = findViewById(R.id.send_button);

        mMessageEditTextView.setSelected(false);
        mMessageEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                // The send button is disabled and dimmed while the trimmed text is empty; this
                // check runs only after a text change.
                if (mEdit.toString().trim().equals("")) {
                    reply.setEnabled(false);
                    reply.setAlpha(0.90f);
                } else {
                    reply.setEnabled(true);
                    reply.setAlpha(1f);
                }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));


        // Sends the trimmed text; the message shows up only when its signal comes back through
        // onSignalReceived.
        reply.setOnClickListener(view -> sendMessage(mMessageEditTextView.getText().toString().trim()));

        mMessageHistory = new SignalMessageAdapter(this, null);
        mMessageHistoryListView.setAdapter(mMessageHistory);
        // On full data-set changes, the empty-state view is shown or hidden by the item count.
        mMessageHistory.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (lm != null && lm.getItemCount() > 0) {
                    emptyView.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }
        });
    }

    private void initBottomSheetBehavior() {
        // The sheet starts hidden; the chat button expands it and the close button hides it.
        bottomSheetBehavior = BottomSheetBehavior.from(chatLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // first lets onSlide reset the sheet's translation exactly once; lastStateOpen is set
            // while the sheet is expanded.
            boolean first = true;
            boolean lastStateOpen = false;

            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Expanding clears the unread count and the badge, and logs the chat screen view.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isExpanded = true;
                    textMessageCounter = 0;
                    showBadgeNumber();
                    lastStateOpen = true;
                    MyApplication.getInstance().trackScreenView("video_chat");
                } else {
                    isExpanded = false;
                }
                // The first non-expanded, non-dragging state after expansion only clears
                // lastStateOpen and returns. For example, in the sequence expanded, settling,
                // hidden, the settling step returns, and hidden then logs the call screen view
                // again.
                if (newState != BottomSheetBehavior.STATE_EXPANDED && newState != BottomSheetBehavior.STATE_DRAGGING && lastStateOpen) {
                    lastStateOpen = false;
                    return;
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    MyApplication.getInstance().trackScreenView("video_call");
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // On the first slide only, the view's vertical translation is reset to 0.
                if (first) {
                    first = false;
                    view.setTranslationY(0);

                }
            }
        });
    }

    /**
     * Sends the text as a chat signal to the session and clears the input, which disables the send
     * button through the text watcher. mSession must be connected.
     */
    private void sendMessage(String message) {
        mSession.sendSignal(SIGNAL_TYPE_CHAT, message);
        mMessageEditTextView.setText("");
    }

    /**
     * While the sheet is expanded, the count is reset and the badge hidden. A count above zero is
     * shown on the badge; zero hides the badge and sets its text to "0".
     */
    private void showBadgeNumber() {
        if (isExpanded) {
            textMessageCounter = 0;
            badgeNumber.setVisibility(GONE);
        } else if (textMessageCounter > 0) {
            badgeNumber.setText(String.valueOf(textMessageCounter));
            badgeNumber.setVisibility(VISIBLE);
        } else {
            badgeNumber.setText("0");
            badgeNumber.setVisibility(GONE);
        }
    }

    /**
     * videoCallEnded is true in the last-moderator case, which shows an ended message with an icon
     * and no cancel button. It is false for the end button, which shows a confirmation with
     * cancel. Either way, OK finishes the activity and onDestroy disconnects.
     */
    private void leaveTheCall(boolean videoCallEnded) {
        android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(VideoCallActivity.this);
        final String messageString;
        if (videoCallEnded) {
            messageString = getResources().getString(R.string.cal_has_ended);
            builder1.setIcon(R.drawable.speaker_call);
        } else {
            messageString = getResources().getString(R.string.leave_call_message);
            builder1.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    (dialog, id) -> dialog.dismiss());
        }
        builder1.setMessage(messageString);
        // Not cancelable, so the dialog can be closed only through its buttons.
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                getResources().getString(R.string.button_OK),
                (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
