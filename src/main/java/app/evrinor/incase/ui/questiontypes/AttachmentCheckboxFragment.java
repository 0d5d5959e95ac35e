/*
 * Shows one questionnaire question as a list of checkable choices plus optional file attachments.
 * On Next it writes the choices back into the question's JSON value and hands that value to the
 * host listener. The question arrives through a constructor or the "QUESTION" argument, and
 * onCreateView builds the screen from it, restoring checked rows from the stored value.
 * Attachments are picked from the camera, the gallery or files through a bottom sheet and
 * collected in sendImageAdapter; permission requests and activity results share one request code
 * per source. The Next task runs on a background thread and may upload attachments first, and the
 * upload outcome comes back through the SendAttachmentListener callbacks, which update views on
 * the UI thread.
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
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.MessagingRecyclerViewClickListener;
import app.evrinor.incase.R;
import app.evrinor.incase.SendImageAdapter;
import app.evrinor.incase.ViewDocumentActivity;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.repositories.Questionnaires;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.ListViewUtils;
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

public class AttachmentCheckboxFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.question_attachment_checkbox_doc_recycler_view)
    RecyclerView questionAttachmentCheckboxDocumentListRecyclerView;

    @BindView(R.id.question_attachment_checkbox_doc_flow_layout)
    FlowLayout questionAttachmentCheckboxImageListFlowLayout;

    @BindView(R.id.question_attachment_checkbox_cb)
    ListView questionAttachmentCheckboxSelectList;

    @BindView(R.id.question_attachment_checkbox_attachments_layout)
    RecyclerView sendImageRecycleViewAttachCheckbox;

    @BindView(R.id.question_attachment_checkbox_attach_button)
    Button attachmentCheckboxAttachButton;

    private View informationBottomSheetLayout;
    private View view;
    private Question question;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog informationBottomSheetDialog;
    /**
     * Holds the files picked for upload; it is created empty in onCreateView, filled by
     * onActivityResult, and passed to Questionnaires.sendAttachments on Next.
     */
    private SendImageAdapter sendImageAdapter ;
    private AttachmentHelper attachmentHelper;
    /**
     * Content URI of the file the camera app is told to write into; set in startCameraIntent.
     */
    private Uri photoURI;
    /**
     * Set to true by onSuccessfulResponse; the Next task checks it right after starting the upload
     * to decide whether to send the question on.
     */
    private boolean radioAttachmentCheckboxIsSent = false;
    private QuestionActionListener questionActionListener;
    /**
     * The value built on Next: the background task replaces it with the parsed question value, and
     * it is what onSendQuestionnaire receives.
     */
    private JSONObject jsonObject = new JSONObject();

    public AttachmentCheckboxFragment() {
    }

    public AttachmentCheckboxFragment(Question question) {
        this.question = question;

    }
    public AttachmentCheckboxFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;

    }

    /**
     * Only this path stores the question in the arguments, which onCreate reads back; a question
     * given to a constructor lives only in the field.
     */
    public static AttachmentCheckboxFragment newInstance(Question question) {
        AttachmentCheckboxFragment attachmentCheckboxFragment = new AttachmentCheckboxFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("QUESTION", question);
        attachmentCheckboxFragment.setArguments(bundle);

        return attachmentCheckboxFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any listener a constructor set is replaced here by the host context, so the host must
        // implement QuestionActionListener or attaching fails with a RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView and onActivityResult both use it; arguments, when
        // present, override any question set by a constructor.
        attachmentHelper = new AttachmentHelper(getActivity());
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("ATTACH", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.question_attachment_checkbox, container, false);
        ButterKnife.bind(this, view);

        TextView questionnaireQuestion = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(questionnaireQuestion, question.getQuestion());

        final TextView questionnaireRequiredText = view.findViewById(R.id.questionnaire_required_text);
        questionnaireRequiredText.setVisibility(View.VISIBLE);

        if (question.isRequired()){
            questionnaireRequiredText.setText(R.string.summary_required_text);
        }else{
            questionnaireRequiredText.setText(R.string.summary_optional_text);
        }

        initBottomSheetAttachmentMenu();
        initInformationBottomSheet();

        // The host activity must be a QuestionnaireActivityNew or this cast throws. When the
        // questionnaire is disabled, every view in the layout is disabled and Next is hidden;
        // otherwise Next reads Finish on the last question.
        boolean questionnaireEnabled = ((QuestionnaireActivityNew)getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view,questionnaireEnabled);

        if(questionnaireEnabled){
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        }else{
            questionNextButton.setVisibility(View.GONE);
        }

        QuestionnaireUtils.setAttachmentsViews(getActivity(), questionAttachmentCheckboxDocumentListRecyclerView,
                questionAttachmentCheckboxImageListFlowLayout, question.getQuestionnairesId(),question.getId(),
                questionnaireEnabled, this);

        // Built from the question's fields only so that its JSON value can be read below to
        // restore the checked rows.
        QuestionValue questionValue = new QuestionValue(question.getValue(),
                question.getId(),
                question.getName(),
                question.getTags(),
                question.getType(),
                question.getQuestion(),
                question.isRequired(),
                question.getInformation(),
                question.isRule(),
                question.isEnabled(),
                question.getSkipTo(),
                question.getSkipToYes(),
                question.getSkipToNo());



        // Starts with an empty list each time the view is created; picked files are appended
        // later.
        sendImageAdapter =
                new SendImageAdapter(getActivity().getApplicationContext(),new ArrayList<>(),sendImageRecycleViewAttachCheckbox);

        sendImageRecycleViewAttachCheckbox.setAdapter(sendImageAdapter);


        attachmentCheckboxAttachButton.setOnClickListener(v -> mBottomSheetDialog.show());

        // When the stored JSON has a "value" object, it is handed with the list to
        // setMultiSelectValues; invalid JSON is only logged, and the list stays as inflated.
        try {
            JSONObject json = new JSONObject(questionValue.getJsonValue());
            if (json.has("value")) {
                JSONObject valueMultiSelect = json.getJSONObject("value");
                QuestionnaireUtils.setMultiSelectValues(getActivity().getApplicationContext(), valueMultiSelect, questionAttachmentCheckboxSelectList);
                }

        } catch (JSONException e) {
            Timber.e(e);
        }

        ListViewUtils.justifyListViewHeightBasedOnChildren(questionAttachmentCheckboxSelectList);

        // On load, any checked row locks attaching: the button is disabled and dimmed, and the
        // picked-file list is hidden. Later taps use a narrower rule, below.
        if(questionAttachmentCheckboxSelectList.getCheckedItemCount()>0){
            attachmentCheckboxAttachButton.setEnabled(false);
            attachmentCheckboxAttachButton.setAlpha(0.5f);
            sendImageRecycleViewAttachCheckbox.setVisibility(View.GONE);

        } else {
            attachmentCheckboxAttachButton.setEnabled(true);
            attachmentCheckboxAttachButton.setAlpha(1.0f);
            sendImageRecycleViewAttachCheckbox.setVisibility(View.VISIBLE);
        }

        questionAttachmentCheckboxSelectList.setOnItemClickListener((parent, view1, selectedItemPosition, id) -> {

            // Only row 0 locks attaching. The tapped view is cast to AppCompatCheckedTextView, so
            // the row layout must be one. Example: checking row 0 locks it; tapping row 2
            // afterwards unlocks it, even while row 0 stays checked.
            if (selectedItemPosition == 0 && ((AppCompatCheckedTextView) view1).isChecked()){
                //new answer is NONE
                attachmentCheckboxAttachButton.setEnabled(false);
                attachmentCheckboxAttachButton.setAlpha(0.5f);
                sendImageRecycleViewAttachCheckbox.setVisibility(View.GONE);
            } else {
                attachmentCheckboxAttachButton.setEnabled(true);
                attachmentCheckboxAttachButton.setAlpha(1.0f);
                sendImageRecycleViewAttachCheckbox.setVisibility(View.VISIBLE);}
        });

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next stays disabled until an error callback re-enables it, so a second tap
                // cannot start another task in the meantime.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);


                // The task runs on a new single thread; the click handler does not wait for it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {

                    SparseBooleanArray checkedItems = null;

                    // The value is re-read from the question on each tap. If it is not valid JSON,
                    // the exception is logged, the attachment step is skipped, and the listener
                    // still gets jsonObject as it was before (empty on first use).
                    String json = question.getValue();
                    final boolean required = question.isRequired();

                    try {
                        jsonObject = new JSONObject(json);

                        if (jsonObject.has("value")) {
                            JSONObject multiSelect = jsonObject.getJSONObject("value");
                            if (multiSelect.has("multiselect")) {
                                if(multiSelect.getJSONObject("multiselect").has("choices")) {

                                    JSONObject jsonMultiSelect = multiSelect.getJSONObject("multiselect");

                                    JSONArray choices = jsonMultiSelect.getJSONArray("choices");

                                    // Choice i is matched to list row i, so the choices and the
                                    // rows must share one order. Example: three choices with rows
                                    // 0 and 2 checked give selected 1, 0, 1. The writes go into
                                    // the nested object inside jsonObject, so they reach the
                                    // listener.
                                    for (int i = 0; i < choices.length(); i++) {

                                        if(questionAttachmentCheckboxSelectList!=null){
                                            checkedItems = questionAttachmentCheckboxSelectList.getCheckedItemPositions();
                                        }

                                        if(questionAttachmentCheckboxSelectList!=null && checkedItems.get(i)) {
                                            jsonMultiSelect.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                        } else {
                                            jsonMultiSelect.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }
                                }

                            // With nothing checked, or with added files and row 0 unchecked,
                            // attachments are uploaded first, and the question is only sent on if
                            // onSuccessfulResponse has already set the sent flag; otherwise the
                            // task ends here and the progress bar stays for the callbacks to
                            // handle.
                            if(questionAttachmentCheckboxSelectList.getCheckedItemCount()<=0
                                    || (!questionAttachmentCheckboxSelectList.isItemChecked(0) && sendImageAdapter.getItemCount()>0)) {
                                // Example: with only row 1 checked and two files added, the files
                                // are uploaded; with only row 0 checked, the upload is skipped and
                                // the question goes straight to sending. This fragment is passed
                                // as the listener for the upload outcome.
                                Questionnaires.sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, required, AttachmentCheckboxFragment.this);
                                if(!radioAttachmentCheckboxIsSent){ // stop unless the attachments were sent
                                    return;
                                }
                            }
                        }

                        // Reached only when the value parsed; the flag goes into the top-level
                        // object sent to the listener.
                        jsonObject.put("required", required);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }



                    // Runs on the executor thread. onNextClick is called before
                    // onSendQuestionnaire, and the progress bar and Next button are passed along
                    // with the built object.
                    if (questionActionListener != null) {
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject,question,progressBar,questionNextButton);

                    }
                });

                // Lets the submitted task finish and then ends the thread; each click creates its
                // own executor.
                executor.shutdown();



            }
        });



        return view;

    }

    /**
     * AttachmentHelper turns the request code, result and data into attachment elements; on null,
     * nothing is added. Each element is appended to sendImageAdapter, whose contents are uploaded
     * on Next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        List<AttachmentElement> attachmentElementList =
            attachmentHelper.getAttachmentElement(requestCode,resultCode,data);

        if(attachmentElementList!=null){
            for (AttachmentElement attachmentElement: attachmentElementList) {
                sendImageAdapter.addAttachmentElement(attachmentElement);
                }
            }


    }

    /**
     * Each of the three buttons dismisses the sheet, then either starts its picker or asks for
     * permissions with the request code that picker uses: 2888 for the camera, 2666 for images,
     * 2777 for files. onRequestPermissionsResult relies on those codes to resume the action.
     */
    private void initBottomSheetAttachmentMenu() {
        View bottomSheet = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        bottomSheet.findViewById(R.id.camera_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();

            // Below Android M, permissions are granted at install time, so the camera starts
            // directly; from M on, it needs camera, read storage and write storage all granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startCameraIntent();
            } else if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)   {
                startCameraIntent();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2888);
            }

        });

        bottomSheet.findViewById(R.id.image_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
            } else {
                startImagePickerIntent();
            }
        });

        bottomSheet.findViewById(R.id.file_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
            } else {
                startFilePickerIntent();
            }
        });

        // Created after the listeners are set; they read the field only when clicked, and by then
        // it is assigned.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(bottomSheet);
    }

    private void startFilePickerIntent() {
        Intent pickerIntent = attachmentHelper.getFileChooserIntent();
        // Allowing several files means one result can yield more than one attachment element.
        pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pickerIntent, 2777);
    }

    private void startImagePickerIntent() {
        Intent pickerIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickerIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/jpg|image/png");
        pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(Intent.createChooser(pickerIntent, "Select images"),
                2666);
    }

    private void initInformationBottomSheet() {

        // Built once per view; its close button dismisses the dialog through the field assigned
        // just below.
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        View closeButton = informationBottomSheetLayout.findViewById(R.id.info_close_button);
        closeButton.setOnClickListener(v -> informationBottomSheetDialog.dismiss());

        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);

    }

    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app can handle image capture. If creating the file throws,
        // photoFile stays null and the camera is not launched.
        if (takePictureIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null ) {
                // The authority must equal the FileProvider authority declared for this app:
                // package name plus ".app.evrinor.incase".
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase",
                        photoFile);
                // The camera app writes the picture to photoURI, and the result comes back to
                // onActivityResult with code 2888.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }

    // SendAttachmentListener
    @Override
    public void onSuccessfulResponse() {
        // View changes are posted with runOnUiThread so they run on the main thread, whatever
        // thread calls back. Only the progress bar is hidden here; the flag below lets the Next
        // task continue.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
        });

        radioAttachmentCheckboxIsSent = true;

    }

    @Override
    public void onErrorResponse() {

        // Each error callback hides the progress bar, re-enables and restores the Next button, and
        // shows a toast, so the user can try again.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(),
                    "There was a problem with saving question. Please try again later" , Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onException() {

        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(),
                    "There was a problem with saving question. Please try again later" , Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void onAttachmentsError() {

        // Same recovery as the other error callbacks, but the toast asks for attachments to be
        // added.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void onAttachmentClick(View clickedView, long attachmentId) {
        // Opens the tapped attachment by id in ViewDocumentActivity; the two flags mark it as a
        // questionnaire attachment. FLAG_ACTIVITY_NO_HISTORY keeps that activity off the back
        // stack once the user leaves it.
        Intent documentIntent = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        documentIntent.putExtra("DOCUMENT_ID", attachmentId);
        documentIntent.putExtra("IS_ATTACHMENT", true);
        documentIntent.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);

        documentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(documentIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each branch resumes only when the request code matches and every permission asked for
        // was granted: three for the camera, one for images or files. Any denial ends silently,
        // with no picker shown.
        if (requestCode == 2888 && grantResults.length ==3
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED)  {
            // call the camera
            startCameraIntent();



        } else if (requestCode == 2666
                && grantResults.length ==1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
            // call the library
            startImagePickerIntent();
        } else if (requestCode == 2777
                && grantResults.length ==1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
            // call the files
            startFilePickerIntent();
        }
    }

}
