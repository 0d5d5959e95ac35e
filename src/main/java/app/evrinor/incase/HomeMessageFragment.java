/*
 * Shows the message thread for the case whose id is stored in shared preferences, and lets the
 * user reply with text and attachments. Messages come from an activity-scoped MessagingViewModel.
 * Its LiveData is observed into MessageAdapter, and the list stacks from the end so the newest
 * message sits at the bottom. Attachments are chosen from a bottom sheet (camera, gallery images
 * or documents). They come back through onActivityResult and AttachmentHelper into
 * SendImageAdapter, and the send button uploads them with the trimmed text as one multipart
 * Retrofit call. After a successful send, the new message is marked read and the case is refreshed
 * through the Messaging repository. Reaching the bottom of the list or pulling from the bottom
 * reloads through the view model, and the isFirstTime flag, shared by the scroll listener and
 * onRefresh, swallows the first such trigger.
 */
package app.evrinor.incase;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.MessageApi;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.ui.questiontypes.AttachmentHelper;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.viewmodels.MessagingViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeMessageFragment.OnHomeMessageFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeMessageFragment extends Fragment implements MessagingRecyclerViewClickListener, SwipyRefreshLayout.OnRefreshListener {
    public static String TAG = "HomeMessageFragment";
    /**
     * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
     * back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach only when the host is an Activity; loadRecyclerViewData builds its progress
     * dialog with it.
     */
    private Context context;
    @BindView(R.id.swipe_to_refresh_messages)
    SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Shared by the scroll listener and onRefresh: whichever fires first clears it without
     * loading, and only later triggers load. onDetach resets it to true, so a reattached fragment
     * again skips its first trigger.
     */
    private boolean isFirstTime = true;
    private String mParam1;
    private String mParam2;
    private MessagingViewModel messagingViewModel;
    private MessageAdapter messageAdapter;
    private SendImageAdapter sendImageAdapter;
    /**
     * Layout manager state captured just before each list update and restored right after it.
     */
    private Parcelable recyclerViewState;
    /**
     * Selected case id read in initViewModel, 0 when nothing is stored; used by the upload call
     * and by the refresh after a successful send.
     */
    private long caseId;
    private OnHomeMessageFragmentInteractionListener homeMessageFragmentInteractionListener;
    @BindView(R.id.framelayout_bottom_sheet)
    FrameLayout bottomSheetDialogLayout;
    @BindView(R.id.ib_action_attach_media)
    ImageButton actionAttachMediaImageButton;
    @BindView(R.id.home_message_fragment_recycle_view)
    RecyclerView messageRecycleView;
    @BindView(R.id.et_reply)
    EditText replyEditText;
    @BindView(R.id.send_button)
    TextView sendButton;
    private String currentPhotoPath;
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT, so the photo is written to the file
     * created in startCameraIntent.
     */
    private Uri photoURI;
    private AttachmentHelper attachmentHelper;
    @BindView(R.id.attachment_layout)
    RecyclerView sendImageRecycleView;
    @BindView(R.id.empty_layout)
    LinearLayout emptyView;
    /**
     * Assigned in onActivityCreated with all three buttons wired; the attach button shows it, so
     * that assignment must happen before the first tap.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private View view;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast relies on the LinearLayoutManager set in onCreateView. Because the list
            // stacks from the end, itemCount - 1 is the newest message at the bottom.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //find last completely visible item
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                // The load fires only when the last item is completely visible and its bottom edge
                // lies within the list's height. The first time this holds it is skipped, because
                // the stack-from-end layout already opens at the bottom. An empty list has no
                // last child (both positions are -1), so it never loads from here.
                if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getHeight()) {
                    //bottom item, visible part is smaller than available recyclerView screen
                    if (!isFirstTime) {
                        // The spinner appears at once, and onRefresh runs one second later on the
                        // main thread. That is the same entry point a bottom swipe uses, and since
                        // isFirstTime is already false by then, the call goes on to load.
                        swipeRefreshLayout.setRefreshing(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                            }
                        }, 1000);
                    }
                    isFirstTime = false;
                }
            }
        }
    };

    public HomeMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeMessageFragment.
     */
    public static HomeMessageFragment newInstance(String param1, String param2) {
        // The values go into an arguments Bundle rather than fields, so the framework can restore
        // them when it recreates the fragment through the empty constructor.
        HomeMessageFragment fragment = new HomeMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists because onActivityResult and startCameraIntent both
        // depend on it.
        attachmentHelper = new AttachmentHelper(getActivity());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the network callbacks and loadRecyclerViewData take their
        // context from it.
        view = inflater.inflate(R.layout.fragment_home_message, container, false);
        // ButterKnife fills every @BindView field from this view; none of them may be used before
        // this call.
        ButterKnife.bind(this, view);

        LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
        layoutmanager.setStackFromEnd(true);
        messageRecycleView.setLayoutManager(layoutmanager);
        messageRecycleView.addOnScrollListener(scrollListener);

        // Must run before onActivityCreated, which observes messagingViewModel.
        initViewModel();

        replyEditText.setSelected(false);
        replyEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable mEdit) {
                // Text made only of whitespace counts as empty, so the button is disabled and
                // faded to alpha 0.9. Any non-blank text enables it at full opacity.
                if (mEdit.toString().trim().equals("")) {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.9f);
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Depends on mBottomSheetDialog having been assigned in onActivityCreated.
        actionAttachMediaImageButton.setOnClickListener((View v) -> {
            mBottomSheetDialog.show();
        });

        sendButton.setOnClickListener((View v) -> {
            String sendingMessage = getResources().getString(R.string.sending_message);
            // A blocking progress dialog covers the upload; both callbacks below dismiss it.
            Dialog progressDialog = DialogUtils.setProgressDialog(getContext(), sendingMessage);
            List<MultipartBody.Part> attachments = new ArrayList<MultipartBody.Part>();

            // Each pending attachment becomes one multipart file part built by ApiUtils from its
            // URI. With no attachments the list stays empty and only the text parts carry content.
            if (sendImageAdapter.getItemCount() > 0) {
                for (AttachmentElement attachElement : sendImageAdapter.getAttachmentsList()
                ) {
                    attachments.add(ApiUtils.prepareFilePart(getActivity().getApplicationContext(), attachElement.getFileUri()));
                }
            }

            RequestBody attachmentName = ApiUtils.createPartFromString("");
            // Trimmed the same way as the check that enables the button, so leading and trailing
            // spaces never reach the server.
            RequestBody messageLabel = ApiUtils.createPartFromString(replyEditText.getText().toString().trim());

            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The stored token authorizes the messaging client built on the next line.
            String loginToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

            MessageApi messageApi = IncaseApiClient.getAuthorizedInstance(loginToken, false).getMessagingApi();
            // The send time is the current moment, formatted by DateUtils as an ISO 8601 UTC
            // string.
            RequestBody createdAtDate = ApiUtils.createPartFromString(DateUtils.toISO8601UTC(new Date()));
            Call<JsonObject> call = messageApi.uploadMessage(attachments, attachmentName, messageLabel, caseId, createdAtDate);

            // The clone is what gets enqueued, and the original call object is never executed.
            Call<JsonObject> clonedCall = call.clone();
            clonedCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // On success, the id and created_at of the new message are read from the JSON
                    // body, and updateMessage marks it read with that same timestamp. The input
                    // box and the attachment strip are then cleared, and whatever the status, the
                    // dialog is closed afterwards.
                    if (response.isSuccessful()) {
                        Toast.makeText(view.getContext().getApplicationContext(), "Message has been sent!", Toast.LENGTH_SHORT).show();
                        JsonObject message = response.body();
                        long messageId = message.get("id").getAsLong();
                        String readAtDate = message.get("created_at").getAsString();
                        updateMessage(messageId, readAtDate, messageApi);
                        replyEditText.setText("");
                        sendImageAdapter.clearAttachmentList();
                    } else {
                        Toast.makeText(view.getContext().getApplicationContext(), "There was a problem with sending message. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Toast.makeText(view.getContext().getApplicationContext(), "There was a problem with sending message. Please try again later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        });

        // The toolbar becomes the activity's support action bar, which assumes the host is an
        // AppCompatActivity, and its overflow button shows the dark burger icon.
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.tb_toolbar);
        Drawable burgerMenu = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_burger_menu_dark);
        myToolbar.setOverflowIcon(burgerMenu);
        myToolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        //setting up refresh layout
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.general_accent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.standard_top_nav_dark, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles the bottom sheet of HomeActivity: any state other than hidden
        // becomes hidden, and hidden becomes expanded. The cast requires the host to be
        // HomeActivity, and returning true marks each item as handled.
        HomeActivity activity = (HomeActivity) getActivity();
        BottomSheetBehavior bottomSheetBehavior = activity.getBottomSheetBehavior();
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return true;
    }

    /**
     * When the dialog already exists it is only shown again. A dialog created here gets the bare
     * layout, with none of the button listeners set up in onActivityCreated.
     */
    public void showAttachDocumentMenu() {

        if (mBottomSheetDialog == null) {
            // We only create the sheet the first time it is used
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

            mBottomSheetDialog = new BottomSheetDialog(getContext());
            mBottomSheetDialog.setContentView(view);
        }

        mBottomSheetDialog.show();
    }

    /**
     * Sends read_at for the message just created. Only a successful response triggers a repository
     * refresh of the current case, with no progress dialog. A failure is ignored, so the list is
     * then not refreshed from here.
     */
    private void updateMessage(long idMessage, String readAtDate, MessageApi messageApi) {
        JsonObject updateMessageJson = new JsonObject();
        updateMessageJson.addProperty("read_at", readAtDate);

        messageApi.updateMessage(idMessage, updateMessageJson).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Messaging messaging = Messaging.getInstance(view.getContext().getApplicationContext());
                    messaging.refreshMessagingForCase(caseId, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Each request code matches the one used by the button that asked for permission. An empty
     * grantResults array, as when the request is interrupted, falls through both switches and does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 200:
                // The follow-up reads only grantResults[0] of the result being handled now.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Code 200 comes from the camera button, so a grant continues straight
                        // into the capture flow.
                        startCameraIntent();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Camera permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        switch (requestCode) {
            case 2666:
            case 2777:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 2666 reopens the multi-select image picker, and 2777 the document
                        // chooser. The same codes are then used for startActivityForResult, so
                        // AttachmentHelper can tell the source apart in onActivityResult.
                        if (requestCode == 2666) {
                            Intent intentPickFile = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intentPickFile.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                            intentPickFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult(Intent.createChooser(intentPickFile,
                                    "Select images"), 2666);
                        }

                        if (requestCode == 2777) {
                            //Select document for loading
                            Intent intentDocFile = getFileChooserIntent();
                            intentDocFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intentDocFile.setType("application/pdf|application/doc|application/docx");
                            startActivityForResult(intentDocFile, 2777);
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "External storage access permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This app-specific pictures folder may be null when external storage is unavailable, and
        // createTempFile then uses the default temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AttachmentHelper turns the request code, result code and returned data into attachment
        // elements, and null means there is nothing to add. Each element is appended to the strip
        // above the reply box, which requires sendImageAdapter from onActivityCreated.
        List<AttachmentElement> attach = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);
        if (attach != null) {
            for (AttachmentElement ae : attach) {
                sendImageAdapter.addAttachmentElement(ae);
            }
        }
    }

    private void initViewModel() {
        // Scoped to the activity, so the view model outlives this fragment's view and is shared
        // with other fragments of the same activity.
        messagingViewModel = new ViewModelProvider(getActivity()).get(MessagingViewModel.class);

        SharedPreferences sharedPref = getActivity().getApplicationContext().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        if (!messagingViewModel.isInitialized()) {
            // init runs only while the model is uninitialized. A later fragment reuses the case it
            // was first initialized with, even if the stored case id has changed since.
            messagingViewModel.init(caseId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; the observer below supplies the messages.
        messageAdapter = new MessageAdapter(this, new ArrayList<>(), getActivity().getApplicationContext(), this);
        messageRecycleView.setAdapter(messageAdapter);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume with
        // the next view.
        messagingViewModel.getMessageList().observe(getViewLifecycleOwner(), messages -> {
            if (messageRecycleView.getLayoutManager() != null)
                recyclerViewState = messageRecycleView.getLayoutManager().onSaveInstanceState();

            // Current child views are dropped before the full rebind, and the saved scroll state
            // is restored around the new data.
            messageRecycleView.removeAllViewsInLayout();
            messageAdapter.setMessageList(messages);
            messageAdapter.notifyDataSetChanged();
            if (messageRecycleView.getLayoutManager() != null)
                messageRecycleView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            // The empty-state layout shows only when there are zero messages.
            if (messageAdapter.getItemCount() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (messageRecycleView != null && messageAdapter != null) {
                // After the restore, the list still jumps to the last position, so every update
                // brings the newest message into view.
                messageRecycleView.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });

        // The adapter receives its own RecyclerView so it can manage that strip directly.
        sendImageAdapter = new SendImageAdapter(getActivity().getApplicationContext(), new ArrayList<>(), sendImageRecycleView);
        sendImageRecycleView.setAdapter(sendImageAdapter);

        // The sheet layout is wired here, and the dialog built from it at the end, so each button
        // has its listener before the sheet is first shown.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        // The camera option appears only on devices reporting a camera feature; otherwise its
        // button is removed from the layout.
        if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            view.findViewById(R.id.camera_button)
                    .setOnClickListener((cameraView) -> {
                        mBottomSheetDialog.dismiss();
                        // Runtime permission checks apply only from API 23; below that the camera
                        // starts directly. When the camera permission is missing, requests with
                        // code 200 go out instead, and the camera opens from
                        // onRequestPermissionsResult once granted.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                HomeMessageFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                            }
                        }

                        if (Build.VERSION.SDK_INT >= 23 && getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            HomeMessageFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                        } else {
                            startCameraIntent();
                        }
                    });
        } else {
            view.findViewById(R.id.camera_button).setVisibility(View.GONE);
        }

        view.findViewById(R.id.image_button)
                .setOnClickListener((imageView) -> {
                    mBottomSheetDialog.dismiss();
                    // Gallery access needs READ_EXTERNAL_STORAGE from API 23. Without it the
                    // request uses code 2666, and the permission callback then launches the same
                    // picker as the else branch.
                    if (Build.VERSION.SDK_INT >= 23 && getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        HomeMessageFragment.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
                    } else {
                        Intent intentPickFile = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentPickFile.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                        intentPickFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        startActivityForResult(Intent.createChooser(intentPickFile,
                                "Select images"), 2666);
                    }
                });

        view.findViewById(R.id.file_button)
                .setOnClickListener((fileView) -> {
                    mBottomSheetDialog.dismiss();
                    // Same pattern as the image button, with code 2777 and the document chooser.
                    if (Build.VERSION.SDK_INT >= 23 && getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        HomeMessageFragment.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
                    } else {
                        //Select document for loading
                        Intent intentDocFile = getFileChooserIntent();
                        intentDocFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        startActivityForResult(intentDocFile, 2777);
                    }
                });

        mBottomSheetDialog = new BottomSheetDialog(getContext());
        mBottomSheetDialog.setContentView(view);
    }

    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to capture images, resolveActivity returns null and nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // If the file cannot be created, the error is logged, photoFile stays null and no
                // camera is launched.
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
                Timber.e(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name followed by ".app.evrinor.incase".
                // FileProvider requires it to match the provider authority declared for the app.
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName() + ".app.evrinor.incase",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Code 2888 lets AttachmentHelper recognize the camera result and read the photo
                // written to photoURI.
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }

    private Intent getFileChooserIntent() {
        // PDF, Word .doc and Word .docx, in that order.
        String[] mimeTypes =
                {"application/pdf",
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        Intent intentDocFile = new Intent(Intent.ACTION_GET_CONTENT);
        intentDocFile.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intentDocFile.setType("*/*");
            intentDocFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            StringBuilder mimeTypesStr = new StringBuilder();
            for (int i = 0; i < mimeTypes.length; i++) {
                mimeTypesStr.append(mimeTypes[i]).append("|");
            }

            // Drops the trailing bar, giving
            // "application/pdf|application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document".
            intentDocFile.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        return intentDocFile;
    }

    public void onButtonPressed(Uri uri) {
        // The uri argument is not used; the press is only forwarded to the host when a listener is
        // attached.
        if (homeMessageFragmentInteractionListener != null) {
            homeMessageFragmentInteractionListener.onHomeMessageFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
        // A host that does not implement the listener interface fails here, at attach time, with a
        // RuntimeException.
        if (context instanceof OnHomeMessageFragmentInteractionListener) {
            homeMessageFragmentInteractionListener = (OnHomeMessageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHomeMessageFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the first-trigger skip and drops the host reference, so the detached activity is
        // no longer held.
        isFirstTime = true;
        homeMessageFragmentInteractionListener = null;
    }

    @Override
    public void onAttachmentClick(View view, long messageAttachmentId) {
        // The viewer gets the attachment id and IS_ATTACHMENT set to true, and NO_HISTORY keeps it
        // out of the back stack once the user leaves it.
        Intent viewDocumentIntent = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);

        viewDocumentIntent.putExtra("DOCUMENT_ID", messageAttachmentId);
        viewDocumentIntent.putExtra("IS_ATTACHMENT", true);
        viewDocumentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(viewDocumentIntent);
    }

    public void logMeOut() {
        // Removes the observers registered with the fragment itself as owner, then hands over to
        // the view model's logMeOut.
        messagingViewModel.getMessageList().removeObservers(this);
        messagingViewModel.logMeOut();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The first call only clears isFirstTime; every later call reloads, whatever direction was
        // pulled.
        if (!isFirstTime)
            loadRecyclerViewData();

        isFirstTime = false;
    }

    private void loadRecyclerViewData() {
        // Reads the view field, so this only works while the fragment's view exists.
        String loadingData = view.getContext().getResources().getString(R.string.loading_data);
        final Dialog progressDialog = DialogUtils.setProgressDialog(context, loadingData);
        SharedPreferences sharedPref = getActivity().getApplicationContext()
                .getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Read again here rather than taken from caseId, so a case selected since initViewModel is
        // used for the reload.
        long idCase = sharedPref.getLong("SELECTED_CASE_ID", 0);
        // A single worker thread runs the view model refresh off the main thread. shutdown lets
        // that one task finish and then ends the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();

        service.execute(() -> {
            messagingViewModel.refreshMessagingForCase(idCase, progressDialog);
        });
        service.shutdown();
        // The swipe spinner is cleared right after the task is submitted. The progress dialog
        // handed to the view model covers the load itself.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnHomeMessageFragmentInteractionListener {
        /**
         * Takes no arguments; the host only learns that an interaction happened.
         */
        void onHomeMessageFragmentInteraction();
    }
}
