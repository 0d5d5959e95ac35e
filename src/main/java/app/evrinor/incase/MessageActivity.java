/*
 * Shows one case update with its summary, sender and date, its linked documents, questionnaires or
 * video calls, a star rating, and a reply composer that uploads text plus attachments. onCreate
 * reads the case id from shared preferences and the message id from the intent extras. onResume
 * then wires the toolbar, the ViewModel observers, the item list, the rating bar and the send and
 * attach controls, with boolean flags keeping observers from being added more than once. A
 * successful reply is followed by a second request that sets read_at to the server's created_at,
 * then a refresh of the case's messaging. Rating changes and read-at stamps are written to the
 * local database on a single-use executor that the UI thread waits on.
 */
package app.evrinor.incase;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.apimodel.videocall.VideoCallDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.CaseUpdatesApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.MessageApi;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.roommodel.VideoCall;
import app.evrinor.incase.ui.UpdateItemsAdapter;
import app.evrinor.incase.ui.VideoCallItemsAdapter;
import app.evrinor.incase.ui.questiontypes.AttachmentHelper;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.videocall.VideoCallListener;
import app.evrinor.incase.videocall.VideoCallTestActivity;
import app.evrinor.incase.viewmodels.HomeViewModel;
import app.evrinor.incase.viewmodels.MessageViewModel;
import app.evrinor.incase.viewmodels.QuestionnaireViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements VideoCallListener so the video call adapter built in initRecyclerView can send join
 * taps back to onJoinClick.
 */
public class MessageActivity extends AppCompatActivity implements VideoCallListener {

    private static final String LIST_STATE = "listState";
    private static final String TAG = "MessageActivity";
    private Parcelable mListState = null;
    @BindView(R.id.message_toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_message_summary)
    TextView messageSummaryTextView;
    @BindView(R.id.tv_message_date)
    TextView messageDateTextView;

    @BindView(R.id.message_activity_bottom_nav)
    AHBottomNavigation bottomNavigation;

    @BindView(R.id.rv_document_list)
    RecyclerView documentListRecyclerView;

    @BindView(R.id.rv_questionnaires_list)
    RecyclerView questionnairesListRecyclerView;
    private Parcelable questionnaireRecyclerViewState;

    @BindView(R.id.send_button)
    TextView sendButton;
    @BindView(R.id.et_reply)
    EditText replyEditText;
    @BindView(R.id.ib_action_attach_media)
    ImageButton actionAttachMediaImageButton;
    @BindView(R.id.tv_toolbar_title_message_type)
    TextView toolbarTitleMessageTypeTextView;
    @BindView(R.id.rb_rate_message)
    RatingBar ratingBar;
    @BindView(R.id.attachment_layout)
    RecyclerView sendImageRecycleView;
    /**
     * Holds the attachments queued for the next reply. The list starts empty and is cleared after
     * a successful send.
     */
    private SendImageAdapter sendImageAdapter;
    @BindView(R.id.tv_sender_name)
    TextView senderName;
    private BottomSheetDialog mBottomSheetDialog;
    private AttachmentHelper attachmentHelper;
    private String currentPhotoPath;
    /**
     * Content URI given to the camera app as EXTRA_OUTPUT, so the photo is written to the file
     * that AttachmentHelper created.
     */
    private Uri photoURI;
    MessageViewModel messageViewModel;
    private HomeViewModel homeViewModel;
    QuestionnaireViewModel questionnaireViewModel;
    /**
     * Read from the MESSAGE_ID intent extra in onCreate and used as the update id for every
     * database and network call here.
     */
    private long messageId;
    /**
     * Taken from shared preferences under SELECTED_CASE_ID, and 0 when no case has been stored.
     */
    private long caseId;
    private String messageType;
    private Parcelable recyclerViewState;
    /**
     * These four flags live on the activity instance and stop repeated resumes from adding
     * duplicate observers. A new instance starts with all of them false.
     */
    private boolean clickHandlersBound;
    private boolean recyclerViewInitialized;
    private boolean selectedMessageObserved;
    private boolean questionnaireMessageObserved;
    /**
     * Replaced by the synchronous DAO read in initRatingBar and checked for null before the rating
     * is read. The lambda parameters named caseUpdate elsewhere shadow this field and do not
     * change it.
     */
    CaseUpdate caseUpdate = new CaseUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        attachmentHelper = new AttachmentHelper(this);
        // getLong returns the default 0 when the key is absent, so a missing selection sends case
        // id 0 with replies.
        caseId = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getLong("SELECTED_CASE_ID",0);

        replyEditText.setSelected(false);
        // Only afterTextChanged does any work. It keeps the send button in step with whether the
        // reply holds any non-blank text.
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                // Text is trimmed first, so a reply of only spaces or newlines, such as "  \n",
                // counts as empty and leaves the button disabled.
                if(mEdit.toString().trim().equals("")){
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.9f);
                }
                else{
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                }
            }
        });
        // The launching intent must carry extras, because getExtras() is dereferenced here without
        // a check.
        messageId = getIntent().getExtras().getLong("MESSAGE_ID");

        sendImageAdapter = new SendImageAdapter(this,new ArrayList<AttachmentElement>(), sendImageRecycleView);
        sendImageRecycleView.setAdapter(sendImageAdapter);

        // getLong gives 0 when the extra is absent, and 0 fails the greater-than-zero test below.
        long questionnaireId = getIntent().getExtras().getLong("QUESTIONNAIRE_ID");
        String messageTitle = getIntent().getExtras().getString("MESSAGE_TITLE");
        // Only an id-check update with a positive questionnaire id opens the questionnaire screen
        // straight away. It passes the questionnaire id under MESSAGE_ID and sets the retry flag.
        // This activity is not finished, so it stays underneath.
        if(getIntent().getExtras() != null && getIntent().getExtras().getLong("QUESTIONNAIRE_ID")> 0 && getIntent().getExtras().getString("MESSAGE_TYPE") != null && getIntent().getExtras().getString("MESSAGE_TYPE").equals("id-check") ){
            Intent intent = new Intent(this, QuestionnaireActivityNew.class);
            intent.putExtra("MESSAGE_ID", questionnaireId);
            intent.putExtra("MESSAGE_TITLE", messageTitle);
            intent.putExtra("IS_ID_CHECK_RETRY", true);
            startActivity(intent);
        }

    }

    /**
     * ViewModelProvider returns the same instance for this activity on every resume, so init runs
     * only on the first call. onJoinClick relies on this ViewModel, which is set before any list
     * item can be tapped.
     */
    private void initHomeViewModel() {
        homeViewModel = new ViewModelProvider(this)
                .get(HomeViewModel.class);

        if (!homeViewModel.isInitialized()) {
            homeViewModel.init(messageId);
        }
    }

    private void bindClickHandlers() {
        // The observer is registered once. Later calls, on resume and on every emission of the
        // selected message, return early.
        if (clickHandlersBound) {
            return;
        }
        clickHandlersBound = true;
        // Observes the update by id through DeskDrawer and shows its type in the toolbar. A null
        // emission leaves the title and messageType unchanged.
        DeskDrawer.getInstance(this).getUpdate(messageId).observe(this,
                caseUpdate -> {
                    if(caseUpdate != null) {
                        messageType = caseUpdate.getType();
                        toolbarTitleMessageTypeTextView.setText(messageType);
                    }
                });
    }

    /**
     * Runs on every resume. The up arrow goes through onBackPressed rather than the default up
     * navigation.
     */
    private void initToolbar() {
        //Toolbar initialisation
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // SRC_ATOP tints the icon's own pixels with the heading colour and keeps its shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.navbar_heading), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * init is skipped when the ViewModel survived. The observer and setMessageId below run only on
     * the first resume, guarded by selectedMessageObserved.
     */
    private void initViewModel(long messageId) {
        messageViewModel = new ViewModelProvider(this)
                .get(MessageViewModel.class);

        if (!messageViewModel.isInitialized()) {
            messageViewModel.init(messageId);
        }
        // setMessageId swaps in a new LiveData, so the observer is added on the first resume only.
        if (selectedMessageObserved) {
            return;
        }
        selectedMessageObserved = true;

        // Each emission redraws the header. It also calls bindClickHandlers, which does nothing
        // after its first run.
        messageViewModel.selectedMessage.observe(this,
                caseUpdate -> {
                    bindMessage(caseUpdate);
                    bindClickHandlers();
                    setVisibilityOfClickableEntities(caseUpdate);
                });

        messageViewModel.setMessageId(messageId);
    }

    private void setVisibilityOfClickableEntities(CaseUpdate caseUpdate) {
    }

    /**
     * Mirrors initViewModel for the questionnaire ViewModel. Both observers call bindMessage, so
     * whichever emits last sets the header.
     */
    private void initQuestionnaireViewModel(long messageId) {
        questionnaireViewModel = new ViewModelProvider(this)
                .get(QuestionnaireViewModel.class);

        if (!questionnaireViewModel.isInitialized()) {
            questionnaireViewModel.init(messageId);
        }
        if (questionnaireMessageObserved) {
            return;
        }
        questionnaireMessageObserved = true;

        questionnaireViewModel.selectedMessage.observe(this,
                caseUpdate -> {
                    bindMessage(caseUpdate);
                    bindClickHandlers();
                });

        questionnaireViewModel.setMessageId(messageId);
    }

    /**
     * A null update leaves the header as it was. The date goes through messageViewModel.tidyDate,
     * so initViewModel must have run first, which onResume ensures by its order.
     */
    private void bindMessage(CaseUpdate caseUpdate) {
        if (caseUpdate != null) {
            // The sender view is changed only for a non-empty name, so an absent name keeps
            // whatever text the view already holds.
            if(caseUpdate.getSender_name() != null && !caseUpdate.getSender_name().isEmpty())
                senderName.setText(caseUpdate.getSender_name());
            messageDateTextView.setText(messageViewModel.tidyDate(caseUpdate.getCreated_at()));

            // Convert line breaks to HTML <br /> tags
            String html = caseUpdate.getSummary();
            // getSummary must not be null here. Newlines become <br /> before HTML parsing because
            // HTML collapses plain line breaks: "Hi\nThanks" renders on two lines.
            messageSummaryTextView.setText(Html.fromHtml(html.replace("\n", "<br />")));
            // Without LinkMovementMethod, the links parsed from the HTML would show but would not
            // respond to taps.
            messageSummaryTextView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }
    /**
     * Maps an update type to an icon string resource. "message", "questionnaire" and "document"
     * get their own icons, any other type gets the file icon, and a null type throws on equals.
     */
    private int getIconForUpdateType(String type) {
        if (type.equals("message")) {
            return R.string.fa_icon_envelope;
        }
        if (type.equals("questionnaire")) {
            return  R.string.fa_icon_question_circle;
        }
        if (type.equals("document")) {
            return R.string.fa_icon_pencil_alt;
        }
        return R.string.fa_icon_file_alt;
    }

    /**
     * Every setup step runs on each resume, not once in onCreate. Observers are registered on the
     * first resume only; listeners are set again each time. The ViewModels skip init when they are
     * already initialised.
     */
    @Override
    protected void onResume() {
        // The order matters: initViewModel creates messageViewModel before initRecyclerView reads
        // its video call LiveData, and before bindMessage calls tidyDate.
        super.onResume();
        initToolbar();
        bindClickHandlers();
        initViewModel(messageId);
        initHomeViewModel();
        initQuestionnaireViewModel(messageId);
        initRecyclerView();
        initRatingBar();
        initActionBar();
        // Reports a screen view named "message" to the application's tracking on every resume.
        MyApplication.getInstance().trackScreenView("message");
    }


    /**
     * Runs on each resume, so the listeners are replaced and the bottom sheet is rebuilt each
     * time. The attach lambda reads mBottomSheetDialog only when tapped, by which point the field
     * is set at the end of this method.
     */
    private void initActionBar() {
        actionAttachMediaImageButton.setOnClickListener(view -> {
            mBottomSheetDialog.show();
        });

        sendButton.setOnClickListener(view -> {
            //disable messaging while sending
            setMessagingEnabled(false);

            Dialog progressDialog = DialogUtils.setProgressDialog(MessageActivity.this, getResources().getString(R.string.sending_message));

            List<MultipartBody.Part> attachedFilePartList = new ArrayList<>();
            // Each queued attachment URI becomes one multipart file part. With no attachments, the
            // list stays empty and only the text parts go.
            if (sendImageAdapter.getItemCount() > 0) {
                for (AttachmentElement attachment : sendImageAdapter.getAttachmentsList()) {
                    MultipartBody.Part fileBody = ApiUtils.prepareFilePart(getApplication().getApplicationContext(),attachment.getFileUri());
                    attachedFilePartList.add(fileBody);
                }
            }

            RequestBody messageType = ApiUtils.createPartFromString("");

            RequestBody messageBody = ApiUtils.createPartFromString(replyEditText.getText().toString().trim());

            String caseUpdateId = replyEditText.getText().toString().trim();

            String authToken = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
            MessageApi messageApi = IncaseApiClient.getAuthorizedInstance(authToken, false).getMessagingApi();

            // The client's send time goes as an ISO 8601 UTC string. The server's own created_at
            // replaces it later for the read_at update.
            RequestBody sentAtUpdatedTime = ApiUtils.createPartFromString(DateUtils.toISO8601UTC(new Date()));

            Call<JsonObject> uploadMessage = messageApi.uploadMessage(attachedFilePartList, messageType, messageBody, caseId, sentAtUpdatedTime);
            Call<JsonObject> clone = uploadMessage.clone();
            // Retrofit delivers these callbacks on the main thread, so they can touch views and
            // dismiss the dialog directly.
            clone.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    setMessagingEnabled(true);
                    progressDialog.dismiss();
                    // On success the body must contain id and created_at; without them, get()
                    // returns null and the calls throw. The input and attachments are cleared only
                    // here, so a failed send keeps them for another try.
                    if (response.isSuccessful()) {
                        Toast.makeText(MessageActivity.this.getApplication().getApplicationContext(), "Message has been sent!\nYou can see it in the messaging tab.", Toast.LENGTH_SHORT).show();
                        JsonObject jsonObject = response.body();
                        long caseUpdateId = jsonObject.get("id").getAsLong();
                        String sentAtUpdatedTime = jsonObject.get("created_at").getAsString();
                        // Marks the just-sent message as read at its server creation time, so it
                        // is not counted as unread on return.
                        updateMessage(caseUpdateId, sentAtUpdatedTime, messageApi);
                        replyEditText.setText("");
                        sendImageAdapter.clearAttachmentList();
                    } else {
                        Toast.makeText(MessageActivity.this.getApplication().getApplicationContext(), "There was a problem with sending message. " +
                                "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    setMessagingEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(MessageActivity.this.getApplication().getApplicationContext(), "There was a problem with sending message. " +
                            "Please try again later", Toast.LENGTH_SHORT).show();
                }
            });

        });

        // The sheet is inflated with no parent and attached to a new BottomSheetDialog at the end
        // of this method.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);


        bottomSheetView.findViewById(R.id.camera_button).setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            // Below API 23, permissions are granted at install, so the camera starts directly.
            // Otherwise, request code 200 sends the result to onRequestPermissionsResult, which
            // starts the camera when it is granted.
            if(Build.VERSION.SDK_INT < 23) {
                startCameraIntent();
            }else {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
                } else {
                    startCameraIntent();
                }
            }
        });
        bottomSheetView.findViewById(R.id.image_button).setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            // Request code 2666 identifies the image picker result in onActivityResult, where
            // AttachmentHelper turns the chosen URIs into attachments.
            Intent captureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            captureIntent.setType("image/jpg|image/png");
            captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(captureIntent, "Select images"), 2666);
        });
        // Request code 2777 identifies the document chooser result, which onActivityResult also
        // passes to AttachmentHelper.
        bottomSheetView.findViewById(R.id.file_button).setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            Intent captureIntent = getFileChooserIntent();
            captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(captureIntent,2777);
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(bottomSheetView);
    }

    /**
     * Does nothing when no app can handle image capture. An IOException while creating the file
     * leaves photoFile null, so the camera is not launched and the user gets no message.
     */
    private void startCameraIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File for the image to be saved
            File photoFile = null;
            try {
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for this package, which is
                // the package name plus ".app.evrinor.incase". A mismatch makes getUriForFile
                // throw.
                photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".app.evrinor.incase",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 2888 tells AttachmentHelper that the result is a camera capture
                // written to photoURI.
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }
    /**
     * Sends read_at set to the given time for the update, using the same authorized API client as
     * the upload. Only a successful response triggers refreshMessagingForCase for the current
     * case; a failure is ignored.
     */
    private void updateMessage(long caseUpdateId, String sentAtUpdateTime, MessageApi messageApi) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("read_at", sentAtUpdateTime);
        Call<ResponseBody> messages = messageApi.updateMessage(caseUpdateId, requestBody);
        messages.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Messaging.getInstance(MessageActivity.this).refreshMessagingForCase(caseId,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // For the camera request, this acts on the first result entry. For storage requests that
        // are still not all granted, this asks again and also acts on the first result entry.
        if(requestCode ==  200) {
            // An empty grantResults array, as when the request is cancelled, falls through with no
            // toast and no camera.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Camera permission denied", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startCameraIntent();
                }
            }
        }
        if(requestCode == 2666 || requestCode == 2777) {
            // Both storage permissions are checked together. When either is missing, they are
            // requested again under code 2666.
            String[] Permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!ApiUtils.hasPermissions(getApplicationContext(), Permissions)) {
                ActivityCompat.requestPermissions(this, Permissions, 2666);
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "External storage access permission denied", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (requestCode == 2666) {
                            Intent pickImageintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickImageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            pickImageintent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult(Intent.createChooser(pickImageintent, "Select images"), 2666);
                        }
                        if (requestCode == 2666) {
                            Intent captureIntent = getFileChooserIntent();
                            captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            captureIntent.setType("application/pdf|application/doc|application/docx");
                            startActivityForResult(captureIntent, 2666);
                        }
                    }
                }
            }
        }
    }

    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"application/pdf","application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
        Intent intent =new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }


    /**
     * Runs the DAO read on a one-thread executor and blocks until it ends. After awaitTermination
     * the field holds the result, so the rating can be read right below.
     */
    private void initRatingBar() {
        //set default caseUpdate rating if exists
        AppDatabase appDatabase = AppDatabase.getDatabase(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> caseUpdate = appDatabase.updateDao().getSyncUpdate(messageId));
        executor.shutdown();
        try {
            // A wait of Long.MAX_VALUE nanoseconds has no practical limit. An interrupt stops the
            // wait early and the code carries on with whatever caseUpdate holds.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            //nothing to do
        }
        // With no stored update, the bar keeps its current rating.
        if(null != caseUpdate)
            ratingBar.setRating(caseUpdate.getRating());

        //set on rating bar change listener
        setOnRatingBarChangeListener();
    }
    private void setOnRatingBarChangeListener() {
        // Each change writes the rating locally, then sends it to the server, then shows a
        // confirmation toast.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            AppDatabase appDatabase=null;
            String authToken = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
            appDatabase = AppDatabase.getDatabase(this);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            AppDatabase finalAppDatabase = appDatabase;
            executor.execute(() -> {
                // One timestamp serves both the local sync time and the server's updated_at, so
                // both sides record the same moment.
                Date syncTime = new Date();
                JsonObject caseUpdateJsonObject = new JsonObject();
                finalAppDatabase.updateDao().updateRating(rating,syncTime.getTime(),messageId);

                CaseUpdatesApi caseUpdatesApi = IncaseApiClient.getAuthorizedInstance(authToken, false).getCaseUpdatesApi();
                caseUpdateJsonObject.addProperty("rating",rating);
                caseUpdateJsonObject.addProperty("updated_at", DateUtils.toISO8601UTC(syncTime));

                Call<ResponseBody> caseUpdateCall = caseUpdatesApi.updateCaseUpdate(messageId,caseUpdateJsonObject);

                // The server response is not used, and the local rating stays written whether or
                // not the call succeeds.
                caseUpdateCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            });
            // The wait covers only the local write and the enqueue, not the network reply. The
            // toast therefore appears whatever the server answers.
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                //nothing to do
            }
            Toast.makeText(MessageActivity.this, getString(R.string.rating_submitted), Toast.LENGTH_SHORT).show();});
    }

    /**
     * The first call builds the adapters and observers. Later resumes only rebind the current
     * adapter.
     */
    private void initRecyclerView() {
        if (recyclerViewInitialized) {
            // Signing writes only the signatures, which the observed lists do not include, so a
            // resume binds the items again to show signatures made on the screens opened from here.
            documentListRecyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        recyclerViewInitialized = true;

        LinearLayoutManager documentLinearLayoutManager = new LinearLayoutManager(this);
        documentListRecyclerView.setLayoutManager(documentLinearLayoutManager);
        // The adapter starts with a null item list. The first emission of the combined LiveData
        // fills it.
        UpdateItemsAdapter updateItemsAdapter = new UpdateItemsAdapter(null,messageId,this);

        documentListRecyclerView.removeAllViewsInLayout();
        documentListRecyclerView.setAdapter(updateItemsAdapter);
        documentListRecyclerView.setNestedScrollingEnabled(false);

        // BaseItemModel combines this update's documents and questionnaires into one LiveData of
        // pairs, so one observer redraws both together.
        BaseItemModel combinedBaseItemModel = new BaseItemModel(this,messageId);
        combinedBaseItemModel.getCombinedLiveData().observe(this, new Observer<Pair<List<Document>, List<Questionnaires>>>() {
            @Override
            public void onChanged(Pair<List<Document>, List<Questionnaires>> listListPair) {
                // Every emission stamps read_at on the update, blocking until the local write
                // completes.
                setUpdateReadAt();
                documentListRecyclerView.removeAllViews();
                updateItemsAdapter.setUpdateItemList(listListPair);
                updateItemsAdapter.notifyDataSetChanged();
            if(documentListRecyclerView.getLayoutManager() != null) {
                // Reapplies recyclerViewState to the layout manager after the data changes.
                documentListRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
        });

        // Video calls, when present, replace the document list adapter
        VideoCallItemsAdapter updateVideoCallAdapter = new VideoCallItemsAdapter(null,messageId,this);
        // The activity becomes the listener, so join taps on a video call item reach onJoinClick.
        updateVideoCallAdapter.setVideoCallListener(this);
        messageViewModel.getVideoCallListLiveData().observe(this, new Observer<List<VideoCall>>() {
            @Override
            public void onChanged(List<VideoCall> videoCallList) {
                setUpdateReadAt();
                // A null or empty list leaves the document adapter in place. A non-empty one
                // installs the video call adapter and fills it.
                if(videoCallList!=null && !videoCallList.isEmpty()) {
                    documentListRecyclerView.setAdapter(updateVideoCallAdapter);
                    documentListRecyclerView.removeAllViews();
                    updateVideoCallAdapter.setUpdateVideoCallList(videoCallList);
                    updateVideoCallAdapter.notifyDataSetChanged();
                    if(documentListRecyclerView.getLayoutManager() != null) {
                        documentListRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            }
        });
    }

    /**
     * Writes the current time as read_at for this update on a one-thread executor. The main thread
     * waits until the write has finished.
     */
    private void setUpdateReadAt() {
            Date readDate = new Date();
            AppDatabase appDatabase = AppDatabase.getDatabase(this);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                appDatabase.updateDao().updateReadAt(readDate.getTime(), messageId);
            });
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                //nothing to do
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AttachmentHelper interprets the result by request code: 2666 images, 2777 files, 2888
        // camera. It returns null when there is nothing to add, and each element it returns is
        // appended to the queue.
        List<AttachmentElement> attachmentsList = attachmentHelper.getAttachmentElement(requestCode,resultCode,data);
        if(null != attachmentsList){
            for(AttachmentElement item :attachmentsList) {
                    sendImageAdapter.addAttachmentElement(item);
            }
        }
    }

    /**
     * Enables or dims the whole composer together. Enabled uses alpha 1 and image alpha 255;
     * disabled uses 0.5 and 127, about half of 255.
     */
    private void setMessagingEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        replyEditText.setEnabled(enabled);
        actionAttachMediaImageButton.setEnabled(enabled);
        sendImageRecycleView.setEnabled(enabled);
        if (enabled) {
            sendButton.setAlpha(1f);
            replyEditText.setAlpha(1f);
            sendImageRecycleView.setAlpha(1f);
            actionAttachMediaImageButton.setImageAlpha(255);
        } else {
            sendButton.setAlpha(0.5f);
            replyEditText.setAlpha(0.5f);
            sendImageRecycleView.setAlpha(0.5f);
            actionAttachMediaImageButton.setImageAlpha(127);
        }
    }

    /**
     * Reads the stored login token, falling back to a fixed default string when none is saved.
     */
    private String getAuthToken() {
        return getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!");
    }

    /**
     * Observes the LiveData that homeViewModel returns for the join request. A successful response
     * with a body opens the video call screen; any other result shows an alert.
     */
    @Override
    public void onJoinClick(long videoCallId) {
        String authToken = getAuthToken();
        homeViewModel.joinVideoCall(authToken,videoCallId).observe(this, new Observer<Response<VideoCallDto>>() {
            @Override
            public void onChanged(Response<VideoCallDto> videoCallDtoResponse) {
                if (videoCallDtoResponse!= null && videoCallDtoResponse.isSuccessful()) {
                    VideoCallDto videoJoinDto = videoCallDtoResponse.body();
                    if(null!=videoJoinDto) {
                        Intent intent = new Intent(MessageActivity.this, VideoCallTestActivity.class);
                        //pass other necessary data
                        intent.putExtra("VONAGE_API_KEY", videoJoinDto.getApi_key());
                        intent.putExtra("VONAGE_SESSION_ID", videoJoinDto.getSession_id());
                        intent.putExtra("VONAGE_TOKEN", videoJoinDto.getToken());
                        intent.putExtra("MESSAGE_ID",messageId);
                        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the call screen out of the
                        // recent apps list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }else{
                    // This default is shown unless the error body yields a better message.
                    String errorMessage = "The session is not active yet, please try again in a moment";

                    if(null!=videoCallDtoResponse && null!=videoCallDtoResponse.errorBody()) {
                        try {
                            // The error body can be read only once, so it is parsed a single time
                            // here.
                            JsonObject errorObject = JsonParser.parseString(
                                    videoCallDtoResponse.errorBody().string()).getAsJsonObject();
                            if (errorObject.has("error")) {
                                // toString gives the JSON text of the error value, which
                                // JSONTokener reads again to find whether it is an object or an
                                // array.
                                String errorString = errorObject.get("error").toString();

                                Object json = new JSONTokener(errorString).nextValue();
                                if (json instanceof JSONObject) {
                                    // For an object the message field is used, and for an array
                                    // its first element: {"error":["Not started"]} shows "Not
                                    // started". A plain string keeps the default.
                                    errorMessage = errorObject.get("error").getAsJsonObject().get("message").getAsString();
                                } else if (json instanceof JSONArray) {
                                    errorMessage = errorObject.get("error").getAsJsonArray().get(0).getAsString();
                                }
                            }
                        }catch (IOException | JSONException | RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    showAlert(errorMessage);
                }
            }
        });
    }

    /**
     * Shows the message in a dialog that cannot be cancelled by tapping outside it. The user has
     * to press OK to dismiss it.
     */
    private void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_OK),
                        (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * No action is taken when the join succeeds; onJoinClick already starts the call screen
     * itself.
     */
    @Override
    public void onJoinSuccess() {

    }

    /**
     * Join errors are already shown by onJoinClick through showAlert, and this callback does
     * nothing.
     */
    @Override
    public void onJoinError() {

    }
}
