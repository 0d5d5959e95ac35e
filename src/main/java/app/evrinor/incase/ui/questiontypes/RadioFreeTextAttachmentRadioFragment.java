/*
 * Shows one questionnaire question made of a main radio choice, a free-text field, a second radio
 * choice and file attachments, restores them from the question's stored JSON, and writes them back
 * when Next is pressed. onCreateView builds the UI from question.getValue(), whose "value" object
 * holds "radio", "freetext" and "radio2" sections. Choosing the first main option reveals the text
 * field, the attach button and the second radio. Attachments arrive through the bottom-sheet menu,
 * permission requests and onActivityResult into sendImageAdapter. On Next, a background thread
 * rewrites the selected flags in a fresh copy of the stored JSON, may upload attachments, and
 * hands the result to the QuestionActionListener, while the upload callbacks restore the button
 * and progress bar on the UI thread.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

/**
 * Passed as this both to the attachment upload (SendAttachmentListener callbacks below) and to the
 * saved-attachment views (onAttachmentClick).
 */
public class RadioFreeTextAttachmentRadioFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT in startCameraIntent; it is set only
     * when an image file could be created.
     */
    private Uri photoURI;
    /**
     * Built in onCreate; it supplies the file chooser intent, creates camera files and turns
     * activity results into AttachmentElements.
     */
    private AttachmentHelper attachmentHelper;
    private View view;
    private Question question;
    private SendImageAdapter sendImageAdapter;
    private BottomSheetDialog informationBottomSheetDialog;
    private BottomSheetDialog mBottomSheetDialog;
    private View informationBottomSheetLayout;
    /**
     * Working copy of the answer: each Next press replaces it with a fresh parse of
     * question.getValue(), edits it on the background thread, then passes it to
     * onSendQuestionnaire.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Set true only by onSuccessfulResponse and never cleared in this class; the Next handler
     * stops before saving unless it is true when checked right after sendAttachments returns.
     */
    private boolean radioAttachmentCheckboxIsSent = false;
    /**
     * Receives the radio rule check and the finished answer; onAttach overwrites any value given
     * to the constructor with the host context.
     */
    private QuestionActionListener questionActionListener;

    @BindView(R.id.question_radio_free_text_attachment_radio_selector)
    SegmentedControl<String> questionRadioFreeTextAttachmentRadioSegmentedControl;

    /**
     * Second radio group, shown only while the main control's first option is chosen; its
     * selection is cleared whenever the attach button is tapped, so a radio2 answer and new
     * attachments are alternatives.
     */
    @BindView(R.id.question_radio_free_text_attachment_radio_selector2)
    SegmentedControl<String> questionRadioFreeTextAttachmentRadioSegmentedControl2;

    @BindView(R.id.question_radio_free_text_attachment_radio_et)
    EditText questionRadioFreeTextAttachmentRadioFreeTextEt;

    /**
     * Lists attachments picked in this session through sendImageAdapter, apart from the two views
     * below, which QuestionnaireUtils.setAttachmentsViews fills from the questionnaire and
     * question ids.
     */
    @BindView(R.id.question_radio_free_text_attachment_radio_attachments_layout)
    RecyclerView radioFreeTextAttachmentRadioSendImageRecycleView;

    @BindView(R.id.question_radio_free_text_attachment_radio_attach_button)
    Button radioFreeTextAttachmentRadioAttachButton;

    @BindView(R.id.question_radio_free_text_attachment_radio_doc_recycler_view)
    RecyclerView questionRadioFreeTextAttachmentRadioDocumentListRecyclerView;

    @BindView(R.id.question_radio_free_text_attachment_radio_doc_flow_layout)
    FlowLayout questionRadioFreeTextAttachmentRadioImageListFlowLayout;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    /**
     * The question and listener given here can be overwritten: onCreate takes the question from
     * arguments when present, and onAttach always replaces the listener.
     */
    public RadioFreeTextAttachmentRadioFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    public RadioFreeTextAttachmentRadioFragment(Question question) {
        this.question = question;
    }

    /**
     * Used when the framework re-creates the fragment; on that path the question comes only from
     * the "QUESTION" argument.
     */
    public RadioFreeTextAttachmentRadioFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question Instance of Question
     * @return A new instance of fragment RadioFreeTextAttachmentRadioFragment.
     */

    public static RadioFreeTextAttachmentRadioFragment newInstance(Question question) {
        // Putting the question in arguments lets it survive re-creation, because onCreate reads it
        // back under the same key.
        RadioFreeTextAttachmentRadioFragment fragment = new RadioFreeTextAttachmentRadioFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement QuestionActionListener or attaching throws.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachmentHelper = new AttachmentHelper(getActivity());
        if (getArguments() != null) {
            // Without arguments the constructor's question is kept, so an instance made with the
            // no-arg constructor needs arguments before it is shown, since onCreateView reads
            // question at once.
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("ATTACH", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_radio_freetext_attachment_radio, container, false);

        // Binding has to happen before any @BindView field below is touched.
        ButterKnife.bind(this, view);

        //QUESTION TEXT
        TextView questionTextView = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(questionTextView, question.getQuestion());

        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        requiredTextView.setVisibility(View.VISIBLE);

        // Optional or not?
        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }

        // Both sheets are built here, so mBottomSheetDialog exists before the attach button can be
        // tapped.
        initBottomSheetAttachmentMenu();
        initInformationBottomSheet();

        // QUESTIONNAIRE ENABLED
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // The cast above requires the host to be a QuestionnaireActivityNew. Disabling the whole
        // view tree makes the saved answer read-only.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);

        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // Only the label differs for the last question; the click handler below is the same.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        QuestionnaireUtils.setAttachmentsViews(getActivity(),
                questionRadioFreeTextAttachmentRadioDocumentListRecyclerView,
                questionRadioFreeTextAttachmentRadioImageListFlowLayout,
                question.getQuestionnairesId(),
                question.getId(),
                isQuestionnaireEnabled,
                this);

        // Wraps the stored question fields; only getJsonValue is read below.
        QuestionValue questionValue = new QuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(),
                question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Segments are rebuilt solely from the stored JSON below, so a control whose section is
        // missing stays empty.
        questionRadioFreeTextAttachmentRadioSegmentedControl.removeAllSegments();
        questionRadioFreeTextAttachmentRadioSegmentedControl2.removeAllSegments();

        // Initialize VALUES
        int radioSelectedIndex = 0;
        // Defaults: main index 0 means that with no stored "radio" the extra fields start visible;
        // radio2 index -1 means nothing chosen, which keeps the new-attachment list visible.
        int radio2SelectedIndex = -1;
        try {
            // A malformed value is logged and the defaults apply, though anything set before the
            // failure stays set.
            JSONObject value = new JSONObject(questionValue.getJsonValue());
            if (value.has("value")) {
                JSONObject jsonObject = value.getJSONObject("value");
                if (jsonObject.has("radio")) {
                    // setRadioValues fills the control, and the index it returns drives the
                    // visibility rules below.
                    radioSelectedIndex = QuestionnaireUtils.setRadioValues(jsonObject.getJSONObject("radio"), questionRadioFreeTextAttachmentRadioSegmentedControl);
                }
                if (jsonObject.has("freetext")) {
                    QuestionnaireUtils.setFreeTextValue(jsonObject.getJSONObject("freetext"), questionRadioFreeTextAttachmentRadioFreeTextEt);
                }
                if (jsonObject.has("radio2")) {
                    radio2SelectedIndex = QuestionnaireUtils.setRadioValues(jsonObject.getJSONObject("radio2"), questionRadioFreeTextAttachmentRadioSegmentedControl2);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // ATTACHMENT RECYCLERVIEW INITIALIZATION
        sendImageAdapter = new SendImageAdapter(getActivity().getApplicationContext(), new ArrayList<>(),
                radioFreeTextAttachmentRadioSendImageRecycleView);
        // The adapter starts empty; onActivityResult adds picked items.
        radioFreeTextAttachmentRadioSendImageRecycleView.setAdapter(sendImageAdapter);

        radioFreeTextAttachmentRadioAttachButton.setOnClickListener(v -> {
            // Clearing radio2 before opening the menu makes attachments the chosen path, which the
            // Next handler detects as "no radio2 choice".
            questionRadioFreeTextAttachmentRadioSegmentedControl2.clearSelection();
            mBottomSheetDialog.show();
        });

        // Initialize RADIO2 VISIBILITY
        if (radio2SelectedIndex > -1) {
            // A stored radio2 choice hides the new-attachment list; e.g. stored index 1 gives
            // GONE, the default -1 gives VISIBLE.
            radioFreeTextAttachmentRadioSendImageRecycleView.setVisibility(View.GONE);
        } else {
            radioFreeTextAttachmentRadioSendImageRecycleView.setVisibility(View.VISIBLE);
        }

        // Initialize FREETEXT, ATTACH BUTTON, RADIO2 VISIBILITY
        if (radioSelectedIndex == 0) {
            // Only the first main option reveals the text field, attach button and radio2; e.g.
            // stored index 2 hides all three. The click listener below applies the same rule on
            // every tap.
            questionRadioFreeTextAttachmentRadioFreeTextEt.setVisibility(View.VISIBLE);
            radioFreeTextAttachmentRadioAttachButton.setVisibility(View.VISIBLE);
            questionRadioFreeTextAttachmentRadioSegmentedControl2.setVisibility(View.VISIBLE);
        } else {
            questionRadioFreeTextAttachmentRadioFreeTextEt.setVisibility(View.GONE);
            radioFreeTextAttachmentRadioAttachButton.setVisibility(View.GONE);
            questionRadioFreeTextAttachmentRadioSegmentedControl2.setVisibility(View.GONE);
        }

        // Taps only toggle visibility; the JSON is not touched until Next is pressed.
        questionRadioFreeTextAttachmentRadioSegmentedControl.addOnSegmentClickListener(segmentViewHolder -> {
            if (segmentViewHolder.getAbsolutePosition() == 0) {
                questionRadioFreeTextAttachmentRadioFreeTextEt.setVisibility(View.VISIBLE);
                radioFreeTextAttachmentRadioAttachButton.setVisibility(View.VISIBLE);
                questionRadioFreeTextAttachmentRadioSegmentedControl2.setVisibility(View.VISIBLE);
            } else {
                questionRadioFreeTextAttachmentRadioFreeTextEt.setVisibility(View.GONE);
                radioFreeTextAttachmentRadioAttachButton.setVisibility(View.GONE);
                questionRadioFreeTextAttachmentRadioSegmentedControl2.setVisibility(View.GONE);
            }
        });

        // In read-only mode every select request is answered false, refusing selection changes on
        // top of the disabled views.
        if (!isQuestionnaireEnabled) {
            questionRadioFreeTextAttachmentRadioSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
            questionRadioFreeTextAttachmentRadioSegmentedControl2.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until an upload callback or the listener, which
                // receives progressBar and the button, restores it.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // A new single-thread executor per click; shutdown right after execute still lets
                // the queued task finish, after which the thread ends.
                ExecutorService saveAnswersExecutor = Executors.newSingleThreadExecutor();
                saveAnswersExecutor.execute(() -> {
                    // Starts from the stored value rather than the UI, so JSON sections the UI
                    // does not edit are kept as stored.
                    String jsonAnswersFromDB = question.getValue();
                    String selectedOptionId = null;
                    String skipTo = null;
                    boolean required = question.isRequired();
                    try {
                        // Counts choices whose index equals the control's last selected position;
                        // one loop can add at most 1.
                        int isSelected = 0;
                        JSONObject radioObject;
                        JSONArray choicesArray;
                        jsonObject = new JSONObject(jsonAnswersFromDB);
                        if (jsonObject.has("value")) {
                            JSONObject value = jsonObject.getJSONObject("value");
                            if (value.has("radio")) {
                                if (value.getJSONObject("radio").has("choices")) {
                                    radioObject = value.getJSONObject("radio");
                                    choicesArray = radioObject.getJSONArray("choices");
                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        // The stored flag is read before the same index is
                                        // overwritten below, so selectedOptionId ends as the
                                        // skipTo of the previously saved choice while skipTo is
                                        // that of the new one; e.g. stored choice 2 and new choice
                                        // 0 give selectedOptionId from choice 2 and skipTo from
                                        // choice 0. A choice without "selected" makes getInt throw
                                        // and jumps to the catch.
                                        if (choicesArray.getJSONObject(i).getInt("selected") == 1) {
                                            if (choicesArray.getJSONObject(i).has("skipTo")) {
                                                selectedOptionId = choicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                        }
                                        // If the last selected position matches no index, every
                                        // choice is set to 0 and isSelected stays 0.
                                        if (i == questionRadioFreeTextAttachmentRadioSegmentedControl.getLastSelectedAbsolutePosition()) {
                                            radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                            isSelected += 1;
                                            if (choicesArray.getJSONObject(i).has("skipTo")) {
                                                skipTo = choicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                        } else {
                                            radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }
                            }
                            // True only when the new main choice is position 0: isSelected > 0
                            // rules out no match, and the middle test rules out positions above 0.
                            // Other choices leave freetext and radio2 as stored and skip the
                            // upload.
                            if (isSelected > 0 &&
                                    !(questionRadioFreeTextAttachmentRadioSegmentedControl.getLastSelectedAbsolutePosition() > 0)
                                    && questionRadioFreeTextAttachmentRadioFreeTextEt != null) {
                                if (value.has("freetext")) {
                                    // Blank or whitespace-only text is saved as JSON null; other
                                    // text is stored untrimmed.
                                    if (!questionRadioFreeTextAttachmentRadioFreeTextEt.getText().toString().trim().equals("")) {
                                        value.getJSONObject("freetext").put("text", questionRadioFreeTextAttachmentRadioFreeTextEt.getText().toString());
                                    } else {
                                        value.getJSONObject("freetext").put("text", JSONObject.NULL);
                                    }
                                } else {
                                    JSONObject freetextObject = new JSONObject();

                                    if (!questionRadioFreeTextAttachmentRadioFreeTextEt.getText().toString().trim().equals("")) {
                                        freetextObject.put("text", questionRadioFreeTextAttachmentRadioFreeTextEt.getText().toString());
                                    } else {
                                        freetextObject.put("text", JSONObject.NULL);
                                    }


                                    // With no "freetext" key, the freetext is added to the "value"
                                    // object read above, which keeps its updated choices.
                                    value.put("freetext", freetextObject);
                                }
                                if (questionRadioFreeTextAttachmentRadioSegmentedControl2 != null) {
                                    // The counter is reused for radio2.
                                    isSelected = 0;
                                    if (value.has("radio2")) {
                                        if (value.getJSONObject("radio2").has("choices")) {
                                            radioObject = value.getJSONObject("radio2");
                                            choicesArray = radioObject.getJSONArray("choices");
                                            for (int i = 0; i < choicesArray.length(); i++) {
                                                if (i == questionRadioFreeTextAttachmentRadioSegmentedControl2.getLastSelectedAbsolutePosition()) {
                                                    radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                                    isSelected += 1;
                                                } else {
                                                    radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                                }
                                            }
                                        }
                                    }
                                    // No radio2 choice means the attachments path: items in
                                    // sendImageAdapter go to Questionnaires.sendAttachments, which
                                    // reports through this fragment's callbacks.
                                    if (isSelected <= 0) {
                                        Questionnaires.sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, required, RadioFreeTextAttachmentRadioFragment.this);
                                        // While the flag is false the task ends here without
                                        // onCheckRadioRule or onSendQuestionnaire, leaving the
                                        // button to the upload callbacks. Since nothing resets it,
                                        // once true every later press passes this check.
                                        if (!radioAttachmentCheckboxIsSent) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Written at the top level of the answer, next to "value".
                        jsonObject.put("required", required);
                        if (questionActionListener != null) {
                            // Gives the host both the previous and new skip targets; skipped when
                            // parsing threw.
                            questionActionListener.onCheckRadioRule(question, selectedOptionId, skipTo);
                        }
                    } catch (JSONException e) {
                        Timber.e(e);
                    }

                    // Runs even after a JSONException; if the initial parse failed, jsonObject
                    // still holds the previous press's object or the initial empty one.
                    if (questionActionListener != null) {
                        // Called on the background thread, with the progress bar and button so the
                        // listener can restore them.
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });

                saveAnswersExecutor.shutdown();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper interprets request and result codes; null means nothing is added.
        List<AttachmentElement> attachmentElementList = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);
        if (attachmentElementList != null) {
            for (AttachmentElement element : attachmentElementList) {
                sendImageAdapter.addAttachmentElement(element);
            }
        }
    }

    private void initBottomSheetAttachmentMenu() {
        // Local view shadows the field of the same name; it is the sheet's content.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        View cameraButton = view.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            // Below API 23 permissions are granted at install, so the camera starts directly; from
            // 23 all three must be granted at runtime.
            if (Build.VERSION.SDK_INT < 23) {
                startCameraIntent();
            } else {
                if ((ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    startCameraIntent();
                } else {
                    // Code 2888 is what onRequestPermissionsResult maps back to startCameraIntent;
                    // the camera activity result uses the same code.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2888);

                }
            }
        });
        View pictureButton = view.findViewById(R.id.image_button);
        pictureButton.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 2666 leads back to startImagePickerIntent once granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
                } else {
                    startImagePickerIntent();
                }
            } else {
                startImagePickerIntent();
            }
        });
        View fileButton = view.findViewById(R.id.file_button);
        fileButton.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 2777 leads back to startFilePickerIntent once granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
                } else {
                    startFilePickerIntent();
                }
            } else {
                startFilePickerIntent();
            }
        });

        // Assigned after the button listeners are set; they read mBottomSheetDialog only when
        // tapped, by which time it exists.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
    }

    private void startFilePickerIntent() {
        Intent pickAFile = attachmentHelper.getFileChooserIntent();
        // Multiple files may be returned; onActivityResult hands them all to the adapter.
        pickAFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pickAFile, 2777);
    }

    private void startImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Replaces the data with the same URI plus a type string.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg|image/png");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select images"), 2666);
    }

    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        View closeInfoButton = informationBottomSheetLayout.findViewById(R.id.info_close_button);
        closeInfoButton.setOnClickListener(view -> {
            informationBottomSheetDialog.dismiss();
        });

        // Built with the application context; its close button dismisses it.
        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    private void startCameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take pictures nothing happens.
        if (camera.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException is swallowed, leaving photoFile null, so the camera is silently
                // not launched.
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority, package name plus a fixed suffix, has to match a FileProvider
                // declared for the app or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase", photoFile);
                // With EXTRA_OUTPUT the camera app writes the picture to this URI.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(camera, 2888);
            }
        }
    }

    @Override
    public void onSuccessfulResponse() {
        // View changes are posted to the UI thread because the callback may come from another
        // thread; the button stays disabled on success.
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        radioAttachmentCheckboxIsSent = true;
    }

    @Override
    public void onErrorResponse() {

        // Re-enables and restores the button so the user can retry.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });


    }

    @Override
    public void onException() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void onAttachmentsError() {

        // Same recovery as the error callbacks, with a message asking for attachments.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.f);
            Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onAttachmentClick(View view, long attachmentId) {
        // Opens the viewer for the tapped id; NO_HISTORY keeps it out of the back stack once the
        // user leaves it.
        Intent intent = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        intent.putExtra("DOCUMENT_ID", attachmentId);
        intent.putExtra("IS_ATTACHMENT", true);
        intent.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera path needs all three results granted, in request order. The length checks
        // also cover an empty grantResults from an interrupted request; any denial does nothing
        // further.
        if (requestCode == 2888 && grantResults.length == 3
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            startCameraIntent();
        } else if (requestCode == 2666 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImagePickerIntent();
        } else if (requestCode == 2777 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startFilePickerIntent();
        }
    }
}
