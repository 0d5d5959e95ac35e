/*
 * Presents one file-upload question of a questionnaire. It shows the question text, a required or
 * optional label and the attachments already stored for the question, and offers a bottom-sheet
 * menu for adding new files from the camera, the image gallery or a file chooser. Each menu choice
 * checks runtime permissions and asks for any that are missing; once they are granted, the same
 * picker is started again. Picker results arrive in onActivityResult, where AttachmentHelper turns
 * them into elements queued in sendImageAdapter. Next or Finish sends the queued attachments on a
 * worker thread, then builds the question update and hands it to the QuestionActionListener, but
 * only when radioAttachmentCheckboxIsSent is true, which onSuccessfulResponse sets.
 */
package app.evrinor.incase.ui.questiontypes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.MessagingRecyclerViewClickListener;
import app.evrinor.incase.R;
import app.evrinor.incase.SendImageAdapter;
import app.evrinor.incase.ViewDocumentActivity;
import app.evrinor.incase.repositories.Questionnaires;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the SendAttachmentListener for the send started by Next, and as the click listener for
 * the stored attachment views.
 */
public class FileUploadFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    /**
     * Set to true only in onSuccessfulResponse and never reset in this class; while it is false,
     * the Next worker returns without building or sending the update.
     */
    private boolean radioAttachmentCheckboxIsSent = false;
    /**
     * Holds the attachments picked in this view until they are sent; it is recreated with an empty
     * list in each onCreateView, so picks are lost when the view is rebuilt.
     */
    private SendImageAdapter sendImageAdapter;
    /**
     * Reassigned on the worker thread on each Next tap; on a JSONException it keeps whatever was
     * last assigned, at first an empty object.
     */
    private JSONObject jsonObject = new JSONObject();
    private QuestionActionListener questionActionListener;
    /**
     * Builds the file chooser intent and the camera file, and turns picker results into
     * AttachmentElement lists.
     */
    private AttachmentHelper attachmentHelper;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog informationBottomSheetDialog;
    private View informationBottomSheetLayout;
    /**
     * Content Uri the camera app writes its photo to, set in startCameraIntent.
     */
    private Uri photoURI;
    private View view;
    /**
     * Comes from a constructor, or from the "QUESTION" argument read in onCreate, which overrides
     * the constructor value.
     */
    private Question question;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.question_file_upload_doc_recycler_view)
    RecyclerView questionFileUploadDocumentListRecyclerView;

    @BindView(R.id.question_file_upload_doc_flow_layout)
    FlowLayout questionFileUploadImageListFlowLayout;

    @BindView(R.id.question_file_upload_attachments_layout)
    RecyclerView questionFileUploadSendImageRecycleView;

    @BindView(R.id.question_file_upload_attach_button)
    Button fileUploadAttachButton;

    public FileUploadFragment() {
        // Required empty public constructor
    }

    /**
     * Sets question directly; a fragment recreated by the system goes through the empty
     * constructor, so only arguments set by newInstance survive recreation.
     */
    public FileUploadFragment(Question question) {
        this.question = question;
    }

    /**
     * The listener passed here is replaced in onAttach, which takes the host context as the
     * listener or throws.
     */
    public FileUploadFragment(Question question, QuestionActionListener listener){
        this.question = question;
        this.questionActionListener = listener;
    }

    /**
     * Stores the question as a Serializable argument so that onCreate can read it back, including
     * after the system recreates the fragment.
     */
    public static FileUploadFragment newInstance(Question question) {
        FileUploadFragment fragment = new FileUploadFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onActivityResult and every picker launcher use it; getActivity() is
        // already available, since onAttach runs first.
        attachmentHelper = new AttachmentHelper(getActivity());
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("ATTACH", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_file_upload, container, false);
        ButterKnife.bind(this, view);

        // Set question text
        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());

        // Show whether the question is required or optional
        TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        requiredText.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }

        initBottomSheetAttachmentMenu();

        // The host must be a QuestionnaireActivityNew, or this cast throws ClassCastException;
        // when its enabled flag is false, the whole view tree is disabled and Next is hidden.
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // The button reads Finish on the last question and Next on every other.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Shows the attachments already stored for this questionnaire and question; taps on them
        // arrive in onAttachmentClick.
        QuestionnaireUtils.setAttachmentsViews(this.getActivity(), questionFileUploadDocumentListRecyclerView, questionFileUploadImageListFlowLayout, question.getQuestionnairesId(), question.getId(), enabled, this);


        // Relies on initBottomSheetAttachmentMenu above having created mBottomSheetDialog before
        // any tap.
        fileUploadAttachButton.setOnClickListener(v -> mBottomSheetDialog.show());

        // Pending picks appear in their own list, separate from the stored attachments.
        sendImageAdapter = new SendImageAdapter(this.getActivity().getApplicationContext(), new ArrayList<>(), questionFileUploadSendImageRecycleView);
        questionFileUploadSendImageRecycleView.setAdapter(sendImageAdapter);

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing progress and dimming and disabling the button stop a second tap from
                // starting another send; the failure callbacks undo this.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);

                // The sending runs off the main thread on this single task; the click does not
                // wait for it.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    String questionValue = question.getValue();
                    boolean required = question.isRequired();
                    try {
                        // Send attachments
                        Questionnaires.sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, required, FileUploadFragment.this);
                        // The flag is read as soon as sendAttachments returns; without it, nothing
                        // further is sent, and the button stays as the callbacks left it.
                        if (!radioAttachmentCheckboxIsSent) return;

                        // Create question update object
                        jsonObject = new JSONObject(questionValue);
                        jsonObject.put("value", new JSONArray());
                        jsonObject.put("required", required);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }

                    // Runs on the worker thread; onNextClick comes before onSendQuestionnaire,
                    // which also receives the progress bar and the button.
                    if (questionActionListener != null) {
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // shutdown lets the queued task finish but accepts no more tasks, so this one-off
                // thread ends after it.
                executorService.shutdown();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement QuestionActionListener fails here, before
        // onCreate runs.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the camera, image and file requests alike; the helper receives the request code,
        // and a null result adds nothing.
        List<AttachmentElement> attachmentElements = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);
        if (attachmentElements != null) {
            for (AttachmentElement attachmentElement : attachmentElements) {
                sendImageAdapter.addAttachmentElement(attachmentElement);
            }
        }
    }

    private void initBottomSheetAttachmentMenu() {

        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        // The camera needs CAMERA plus both storage permissions; below API 23 these are granted at
        // install, so the camera starts directly.
        sheetView.findViewById(R.id.camera_button).setOnClickListener(view -> {
            // Each option closes the sheet before it launches a picker or asks for permissions.
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT < 23 ||
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCameraIntent();
            } else {
                // The same code is used for the camera activity request, and
                // onRequestPermissionsResult matches it to restart the camera.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2888);
            }
        });

        sheetView.findViewById(R.id.image_button).setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            // The gallery and the file chooser each need only read access to storage.
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startImagePickerIntent();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
            }
        });

        sheetView.findViewById(R.id.file_button).setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startFilePickerIntent();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
            }
        });

        // Created after the buttons are wired; the listeners read mBottomSheetDialog only when
        // tapped, and by then it is set.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(sheetView);

    }

    private void startFilePickerIntent() {
        Intent i = attachmentHelper.getFileChooserIntent();
        // Lets the user select several files in one pick.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(i, 2777);
    }

    private void startImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg|image/png");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // The chooser wraps the pick intent so that the user can choose which app to pick images
        // with.
        startActivityForResult(Intent.createChooser(intent, "Select images"), 2666);
    }

    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        // The close listener reads informationBottomSheetDialog only when tapped, after the dialog
        // is assigned below.
        informationBottomSheetLayout.findViewById(R.id.info_close_button).setOnClickListener(button -> informationBottomSheetDialog.dismiss());
        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // If the file cannot be created, the IOException is dropped; photoFile stays null,
                // so no camera is started and no message is shown.
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ignored) {}
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name with a fixed suffix; FileProvider returns a
                // Uri only for a declared provider with that authority whose paths cover
                // photoFile.
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase", photoFile);
                // EXTRA_OUTPUT makes the camera write the full image to that Uri instead of
                // returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }

    // Attachment send listener callbacks
    @Override
    public void onSuccessfulResponse() {
        // View changes are posted to the UI thread; the button stays disabled here, and the flag
        // lets the waiting worker go on to send the update.
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        radioAttachmentCheckboxIsSent = true;
    }

    @Override
    public void onErrorResponse() {
        // Re-enables and undims Next so that the user can retry the send.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onException() {
        // Same recovery and message as onErrorResponse.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onAttachmentsError() {
        // Same recovery as the other failures, with a message asking the user to add attachments
        // first.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onAttachmentClick(View attachmentView, long documentId) {
        // Opens a stored attachment by its id; NO_HISTORY removes the viewer from the back stack
        // once the user leaves it.
        Intent openDocument = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        openDocument.putExtra("DOCUMENT_ID", documentId);
        openDocument.putExtra("IS_ATTACHMENT", true);
        openDocument.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);
        openDocument.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(openDocument);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A picker is restarted only when its code matches and every requested permission was
        // granted; a cancelled request yields empty arrays and takes no action.
        if (requestCode == 2888 && grantResults.length == 3
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            startCameraIntent();
        } else if (requestCode == 2666 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startImagePickerIntent();
        } else if (requestCode == 2777 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startFilePickerIntent();
        }
    }
}
