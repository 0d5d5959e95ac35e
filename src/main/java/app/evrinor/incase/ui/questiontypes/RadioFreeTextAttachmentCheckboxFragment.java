/*
 * Shows one questionnaire question that combines a segmented radio choice, a free-text field, a
 * checkbox list and file attachments, and saves the answer as JSON. onCreateView loads the
 * question's stored JSON value into these views and sets visibility rules: the first radio segment
 * reveals the extra inputs, and checking list row 0 disables attaching. On the next button, view
 * state is read on the main thread, then a single-thread executor rewrites the stored JSON, may
 * upload new attachments through Questionnaires.sendAttachments, reports the radio skip rules and
 * passes the JSON to the QuestionActionListener. The attachment menu starts camera, image or file
 * pickers after permission checks, and their results come back through onActivityResult into
 * sendImageAdapter.
 */
package app.evrinor.incase.ui.questiontypes;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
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

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

/**
 * The host activity must implement QuestionActionListener and be a QuestionnaireActivityNew,
 * because onAttach and onCreateView depend on both. The SendAttachmentListener callbacks report
 * the outcome of an upload, and MessagingRecyclerViewClickListener opens an attachment that is
 * already stored.
 */
public class RadioFreeTextAttachmentCheckboxFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    /**
     * Set by the two-argument constructor, then replaced in onAttach by the host context; it
     * receives the rule check and the JSON to send.
     */
    private QuestionActionListener questionActionListener;

    /**
     * Root view inflated in onCreateView.
     */
    private View view;
    /**
     * Created in onCreate, before onCreateView builds the attachment menu that depends on it; it
     * builds picker intents and image files and turns activity results into AttachmentElements.
     */
    private AttachmentHelper attachmentHelper;

    /**
     * Attachment-source menu, built in initBottomSheetAttachmentMenu and opened by the attach
     * button.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog informationBottomSheetDialog;

    /**
     * Replaced on every next click by a fresh parse of the stored value, edited on the executor
     * thread, then handed to onSendQuestionnaire.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Cleared at each next click and set true by onSuccessfulResponse; the save task reads it
     * right after sendAttachments to decide whether to carry on.
     */
    private boolean radioAttachmentCheckboxIsSent = false;

    private View informationBottomSheetLayout;

    @BindView(R.id.question_radio_free_text_attachment_checkbox_attach_button)
    Button radioFreeTextAttachmentCheckboxAttachButton;
    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.question_radio_free_text_attachment_attachments_layout)
    RecyclerView sendImageRecycleView;

    /**
     * Holds attachments picked in this view's lifetime; its item count helps decide whether an
     * upload runs on save.
     */
    private SendImageAdapter sendImageAdapter;

    /**
     * Together with the flow layout below, shows attachments already stored for this question,
     * filled by QuestionnaireUtils.setAttachmentsViews.
     */
    @BindView(R.id.question_radio_free_text_attachment_checkbox_doc_recycler_view)
    RecyclerView questionRadioFreeTextAttachmentCheckboxDocumentListRecyclerView;
    @BindView(R.id.question_radio_free_text_attachment_checkbox_doc_flow_layout)
    FlowLayout questionRadioFreeTextAttachmentCheckboxImageListFlowLayout;

    /**
     * Its last selected absolute position decides which radio choice is marked selected when
     * saving; position 0 is the choice that collects the extra inputs.
     */
    @BindView(R.id.question_radio_free_text_attachment_checkbox_selector)
    SegmentedControl<String> questionRadioFreeTextAttachmentCheckboxSegmentedControl;
    /**
     * Checkbox list whose row j maps to multiselect choice j on save; row 0 also controls the
     * attach button.
     */
    @BindView(R.id.question_radio_free_text_attachment_checkbox_cb)
    ListView questionRadioFreeTextAttachmentCheckboxSelectList;
    @BindView(R.id.question_radio_free_text_attachment_checkbox_et)
    EditText questionRadioFreeTextAttachmentCheckboxFreeTextEt;

    /**
     * Its value is a JSON string that is parsed both to fill the views and to build the saved
     * answer.
     */
    private Question question;

    /**
     * Content URI from FileProvider, given to the camera app as the output target.
     */
    private Uri photoURI;

    /**
     * Used by newInstance; the question then arrives through the arguments bundle in onCreate.
     */
    public RadioFreeTextAttachmentCheckboxFragment() {

    }

    public RadioFreeTextAttachmentCheckboxFragment(Question question) {
        this.question = question;
    }

    public RadioFreeTextAttachmentCheckboxFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores the question as a Serializable under "QUESTION", the same key onCreate reads back.
     */
    public static RadioFreeTextAttachmentCheckboxFragment newInstance(Question question) {
        RadioFreeTextAttachmentCheckboxFragment fragment = new RadioFreeTextAttachmentCheckboxFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Fails at once with a RuntimeException when the host does not implement
     * QuestionActionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    /**
     * If arguments exist, their question replaces any question passed to a constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachmentHelper = new AttachmentHelper(getActivity());

        if (getArguments() != null) {
            this.question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("ATTACH", "CREATE");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The order matters: binding comes before any bound field is used, and the menus are built
     * before the attach button can open them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ATTACH", "CREATE_VIEW");

        view = inflater.inflate(R.layout.question_radio_freetext_attachment_checkbox, container, false);
        ButterKnife.bind(this, view);

        TextView questionnaireQuestion = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(questionnaireQuestion, this.question.getQuestion());

        TextView questionRequired = view.findViewById(R.id.questionnaire_required_text);
        // The label is always shown, reading either required or optional.
        questionRequired.setVisibility(View.VISIBLE);
        if (this.question.isRequired()) {
            questionRequired.setText(R.string.summary_required_text);
        } else {
            questionRequired.setText(R.string.summary_optional_text);
        }

        initBottomSheetAttachmentMenu();
        initInformationBottomSheet();

        // When disabled, the view is read-only: children are disabled, the next button is hidden
        // and segment changes are refused further down.
        boolean isEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();

        QuestionnaireUtils.setViewAndChildrenEnabled(view, isEnabled);

        if (isEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // On the last question the button reads finish instead of next.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Passes this fragment as the click listener so that tapping a stored attachment reaches
        // onAttachmentClick.
        QuestionnaireUtils.setAttachmentsViews(getActivity(), questionRadioFreeTextAttachmentCheckboxDocumentListRecyclerView, questionRadioFreeTextAttachmentCheckboxImageListFlowLayout, this.question.getQuestionnairesId(), this.question.getId(), isEnabled, this);

        // Only getJsonValue of this wrapper is used below.
        QuestionValue currentAnswer = new QuestionValue(this.question.getValue(), this.question.getId(), this.question.getName(), this.question.getTags(), this.question.getType(), this.question.getQuestion(), this.question.isRequired(), this.question.getInformation(), this.question.isRule(), this.question.isEnabled(), this.question.getSkipTo(), this.question.getSkipToYes(), this.question.getSkipToNo());

        // The control is looked up by the same id as the bound field and cleared, so the segments
        // added from the stored choices replace any old ones.
        SegmentedControl<String> segmentedControl = view.findViewById(R.id.question_radio_free_text_attachment_checkbox_selector);
        segmentedControl.removeAllSegments();

        // Starts empty each time the view is built; onActivityResult appends to it.
        sendImageAdapter = new SendImageAdapter(getActivity().getApplicationContext(), new ArrayList<>(), sendImageRecycleView);
        sendImageRecycleView.setAdapter(sendImageAdapter);

        radioFreeTextAttachmentCheckboxAttachButton.setOnClickListener(v -> mBottomSheetDialog.show());

        // hasAnswer becomes true only when setRadioValues returns a positive number; it decides
        // below whether the extra inputs start hidden.
        boolean hasAnswer = false;
        JSONObject tempJSON = null;
        try {
            // Expected shape: a top-level "value" object with optional "radio", "freetext" and
            // multiselect data, plus an optional "tags" array. If parsing fails, the error is
            // logged and hasAnswer stays false.
            JSONObject valueJSONObject = new JSONObject(currentAnswer.getJsonValue());

            tempJSON = valueJSONObject;
            if (valueJSONObject.has("value")) {
                JSONObject jsonValueObject = valueJSONObject.getJSONObject("value");

                if (jsonValueObject.has("radio")) {
                    hasAnswer = QuestionnaireUtils.setRadioValues(jsonValueObject.getJSONObject("radio"), segmentedControl) > 0;
                }

                if (jsonValueObject.has("freetext")) {
                    QuestionnaireUtils.setFreeTextValue(jsonValueObject.getJSONObject("freetext"), questionRadioFreeTextAttachmentCheckboxFreeTextEt);
                }

                // Receives the whole value object, whether or not "radio" or "freetext" were
                // present.
                QuestionnaireUtils.setMultiSelectValues(getActivity().getApplicationContext(), jsonValueObject, questionRadioFreeTextAttachmentCheckboxSelectList);

            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Sets the list's height from its rows.
        ListViewUtils.justifyListViewHeightBasedOnChildren(questionRadioFreeTextAttachmentCheckboxSelectList);

        // At creation any checked row disables attaching and hides the picked-files list.
        if (questionRadioFreeTextAttachmentCheckboxSelectList.getCheckedItemCount() > 0) {
            radioFreeTextAttachmentCheckboxAttachButton.setEnabled(false);
            radioFreeTextAttachmentCheckboxAttachButton.setAlpha(0.5f);

            sendImageRecycleView.setVisibility(View.GONE);
        } else {
            radioFreeTextAttachmentCheckboxAttachButton.setEnabled(true);
            radioFreeTextAttachmentCheckboxAttachButton.setAlpha(1f);

            sendImageRecycleView.setVisibility(View.VISIBLE);
        }

        // Only a click that leaves row 0 checked disables attaching; a click on any other row
        // enables it again, whatever row 0's state.
        questionRadioFreeTextAttachmentCheckboxSelectList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0 && ((AppCompatCheckedTextView) view).isChecked()) {
                //Disable or enable here
                radioFreeTextAttachmentCheckboxAttachButton.setEnabled(false);
                radioFreeTextAttachmentCheckboxAttachButton.setAlpha(0.5f);
                sendImageRecycleView.setVisibility(View.GONE);
            } else {
                radioFreeTextAttachmentCheckboxAttachButton.setEnabled(true);
                radioFreeTextAttachmentCheckboxAttachButton.setAlpha(1f);
                sendImageRecycleView.setVisibility(View.VISIBLE);
            }
        });

        try {


            // With a stored non-first radio choice, the extra inputs start hidden unless the first tag is
            // "alterations_2_b". tempJSON is only non-null when hasAnswer is true, and the short
            // circuit keeps it from being read otherwise.
            if (hasAnswer && (!tempJSON.has("tags") || (tempJSON.getJSONArray("tags").length() <= 0 || !tempJSON.getJSONArray("tags").get(0).equals("alterations_2_b")))) {
                questionRadioFreeTextAttachmentCheckboxFreeTextEt.setVisibility(View.GONE);
                radioFreeTextAttachmentCheckboxAttachButton.setVisibility(View.GONE);
                questionRadioFreeTextAttachmentCheckboxSelectList.setVisibility(View.GONE);
            } else {
                questionRadioFreeTextAttachmentCheckboxFreeTextEt.setVisibility(View.VISIBLE);
                radioFreeTextAttachmentCheckboxAttachButton.setVisibility(View.VISIBLE);
                questionRadioFreeTextAttachmentCheckboxSelectList.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
        }

        // Segment 0 shows the free text, attach button and list, and any other segment hides them.
        // The stored JSON is only changed on save.
        segmentedControl.addOnSegmentClickListener(segmentViewHolder -> {
            if (segmentViewHolder.getAbsolutePosition() == 0) {
                questionRadioFreeTextAttachmentCheckboxFreeTextEt.setVisibility(View.VISIBLE);
                radioFreeTextAttachmentCheckboxAttachButton.setVisibility(View.VISIBLE);
                questionRadioFreeTextAttachmentCheckboxSelectList.setVisibility(View.VISIBLE);
            } else {
                questionRadioFreeTextAttachmentCheckboxFreeTextEt.setVisibility(View.GONE);
                radioFreeTextAttachmentCheckboxAttachButton.setVisibility(View.GONE);
                questionRadioFreeTextAttachmentCheckboxSelectList.setVisibility(View.GONE);
            }
        });

        // In read-only mode every selection request returns false, so the restored choice cannot
        // change.
        if (!isEnabled) {
            segmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
        }


        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that a success flag from an earlier attempt does not let this save
                // skip the upload check.
                radioAttachmentCheckboxIsSent = false;

                progressBar.setVisibility(View.VISIBLE);

                // The button stays disabled during the save; the error callbacks enable it again.
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);

                // The save runs on a background thread, so the click handler returns at once; view
                // state is read here on the main thread first.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // Example: with the second segment selected, selectedPosition is 1. The checked
                // positions are cloned so the background task reads a snapshot and not the live
                // list.
                final int selectedPosition = questionRadioFreeTextAttachmentCheckboxSegmentedControl.getLastSelectedAbsolutePosition();
                final String freeText = questionRadioFreeTextAttachmentCheckboxFreeTextEt != null ? questionRadioFreeTextAttachmentCheckboxFreeTextEt.getText().toString() : null;
                final SparseBooleanArray checkedPositions = questionRadioFreeTextAttachmentCheckboxSelectList != null && questionRadioFreeTextAttachmentCheckboxSelectList.getCheckedItemPositions() != null ? questionRadioFreeTextAttachmentCheckboxSelectList.getCheckedItemPositions().clone() : null;
                final int checkedCount = questionRadioFreeTextAttachmentCheckboxSelectList != null ? questionRadioFreeTextAttachmentCheckboxSelectList.getCheckedItemCount() : 0;
                // Runs the save off the main thread, using only the values captured above and the
                // question.
                executor.execute(() -> {
                    String oldValue = question.getValue();
                    boolean required = question.isRequired();

                    try {
                        // The edit starts from the stored JSON string, not from the views, apart
                        // from the captured values.
                        jsonObject = new JSONObject(oldValue);

                        String ruleYes = null;
                        String ruleNo = null;

                        if (jsonObject.has("value")) {
                            JSONObject jsonValueObject = jsonObject.getJSONObject("value");

                            if (jsonValueObject.has("radio")) {
                                if (jsonValueObject.getJSONObject("radio").has("choices")) {
                                    JSONObject radioChoices = jsonValueObject.getJSONObject("radio");
                                    JSONArray radioChoicesArray = radioChoices.getJSONArray("choices");
                                    // Within each index, the old "selected" flag is read before it
                                    // is overwritten. ruleYes ends as the skipTo of the previously
                                    // selected choice and ruleNo as the skipTo of the newly picked
                                    // one. Example: stored
                                    // [{selected:1,skipTo:"A"},{selected:0,skipTo:"B"}] with
                                    // selectedPosition 1 gives ruleYes "A", ruleNo "B", flags 0
                                    // and 1, and checkedChoice 1. If selectedPosition matches no
                                    // index, every choice is set to 0 and numRadioChecks stays 0.
                                    int numRadioChecks = 0;

                                    int checkedChoice = 0;

                                    for (int i = 0; i < radioChoicesArray.length(); i++) {
                                        if (radioChoicesArray.getJSONObject(i).getInt("selected") == 1) {
                                            if (radioChoicesArray.getJSONObject(i).has("skipTo")) {
                                                ruleYes = radioChoicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                        }

                                        if (i == selectedPosition) {
                                            checkedChoice = i;
                                            radioChoices.getJSONArray("choices").getJSONObject(i).put("selected", 1);

                                            numRadioChecks++;

                                            if (radioChoicesArray.getJSONObject(i).has("skipTo")) {
                                                ruleNo = radioChoicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                        } else {
                                            radioChoices.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }

                                    // Only the first option collects free text, checkboxes and attachments
                                    if (numRadioChecks > 0 && checkedChoice <= 0 && questionRadioFreeTextAttachmentCheckboxFreeTextEt != null) {
                                        // Empty text is saved as JSON null rather than as an empty
                                        // string; the "freetext" object is created if it is
                                        // missing.
                                        if (jsonValueObject.has("freetext")) {
                                            if (!freeText.isEmpty()) {
                                                jsonValueObject.getJSONObject("freetext").put("text", freeText);
                                            } else {
                                                jsonValueObject.getJSONObject("freetext").put("text", JSONObject.NULL);
                                            }
                                        } else {
                                            JSONObject freetextObject = new JSONObject();
                                            if (!freeText.isEmpty()) {
                                                freetextObject.put("text", freeText);
                                            } else {
                                                freetextObject.put("text", JSONObject.NULL);
                                            }

                                            jsonValueObject.put("freetext", freetextObject);
                                        }

                                        if (questionRadioFreeTextAttachmentCheckboxSelectList != null) {
                                            SparseBooleanArray sparseBooleanArray = checkedPositions;

                                            if (jsonValueObject.has("multiselect")) {
                                                if (jsonValueObject.getJSONObject("multiselect").has("choices")) {
                                                    JSONObject multiSelectObject = jsonValueObject.getJSONObject("multiselect");
                                                    JSONArray multiSelectChoicesArray = multiSelectObject.getJSONArray("choices");

                                                    // SparseBooleanArray.get returns false for positions
                                                    // it never recorded, so unrecorded rows are saved as
                                                    // unselected.
                                                    for (int j = 0; j < multiSelectChoicesArray.length(); j++) {
                                                        if (sparseBooleanArray.get(j)) {
                                                            multiSelectObject.getJSONArray("choices").getJSONObject(j).put("selected", 1);
                                                        } else {
                                                            multiSelectObject.getJSONArray("choices").getJSONObject(j).put("selected", 0);
                                                        }
                                                    }
                                                }
                                            }

                                            // Attachments are uploaded when nothing is checked, or when
                                            // files were added and row 0 is not checked.
                                            if (checkedCount <= 0 || (!checkedPositions.get(0) && sendImageAdapter.getItemCount() > 0)) {
                                                // This fragment is the listener, so the outcome
                                                // arrives through onSuccessfulResponse,
                                                // onErrorResponse, onException or
                                                // onAttachmentsError.
                                                Questionnaires.sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, required, RadioFreeTextAttachmentCheckboxFragment.this);
                                                // Stop here if the attachments were not sent
                                                if (!radioAttachmentCheckboxIsSent) {
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Copies the question's required flag into the top level of the JSON being
                        // sent.
                        jsonObject.put("required", required);

                        if (questionActionListener != null) {
                            // ruleYes and ruleNo stay null when there is no radio data or the
                            // relevant choices have no skipTo.
                            questionActionListener.onCheckRadioRule(question, ruleYes, ruleNo);
                        }
                    } catch (JSONException e) {
                        // After a JSON error the rule check is skipped, but the send below still
                        // runs with jsonObject as it was last assigned.
                        Timber.e(e);
                    }

                    if (questionActionListener != null) {
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }

                });

                // shutdown lets the queued task finish and then ends the thread; each click
                // creates its own executor.
                executor.shutdown();

            }
        });
        return view;
    }

    /**
     * The helper turns the result for the request code into elements, or returns null when there
     * is nothing to add; new elements are appended to the picked-files list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<AttachmentElement> attachmentElements;
        attachmentElements = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);

        if (attachmentElements != null) {
            for (AttachmentElement attachmentElement : attachmentElements) {
                sendImageAdapter.addAttachmentElement(attachmentElement);
            }
        }
    }

    /**
     * Init the layout for the bottom sheet dialog that show the different options of attachment to be sent
     */
    private void initBottomSheetAttachmentMenu() {
        // Inflated without a parent because the dialog provides one when the content is set.
        @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        // Camera button
        sheetView.findViewById(R.id.camera_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            // Below API 23 there are no runtime permissions, so the camera starts directly.
            if (Build.VERSION.SDK_INT < 23) {
                startCameraIntent();
            } else {
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent();
                } else {
                    // Uses the same request code as the camera branch in
                    // onRequestPermissionsResult, which starts the camera again only if all three
                    // permissions are granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2888);
                }
            }
        });

        // Image button
        sheetView.findViewById(R.id.image_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            // The image picker needs only read access to storage, requested under the code that
            // onRequestPermissionsResult matches for images.
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
            } else {
                startImagePickerIntent();
            }
        });

        // File button
        sheetView.findViewById(R.id.file_button).setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
            } else {
                startFilePickerIntent();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(sheetView);
    }

    /**
     * Allows multiple files; the request code matches the file permission code, and results arrive
     * in onActivityResult.
     */
    private void startFilePickerIntent() {
        Intent intent;
        intent = attachmentHelper.getFileChooserIntent();
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 2777);
    }

    /**
     * Picks from the external image store with multiple selection allowed, shown through a chooser
     * titled "Select images".
     */
    private void startImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg|image/png");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select images"), 2666);
    }

    /**
     * Does nothing if no app handles image capture or if the image file cannot be created, because
     * photoFile then stays null.
     */
    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {

            }

            if (photoFile != null) {
                // The authority is the package name plus a fixed suffix, and it must match a
                // FileProvider declared for the app, or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }

    /**
     * Builds the information sheet, whose close button dismisses it.
     */
    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        informationBottomSheetLayout.findViewById(R.id.info_close_button).setOnClickListener(v -> {
            //Close the bottom sheet
            informationBottomSheetDialog.dismiss();
        });

        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    /**
     * Called from the upload path, which may run off the main thread, so the progress bar change
     * is posted to the UI thread. The flag is set for the save task to check.
     */
    @Override
    public void onSuccessfulResponse() {
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        radioAttachmentCheckboxIsSent = true;
    }

    /**
     * Hides the progress bar, enables the next button again and shows a toast, so the user can
     * retry.
     */
    @Override
    public void onErrorResponse() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);

            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1f);

            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Same recovery as onErrorResponse, with the same message.
     */
    @Override
    public void onException() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);

            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1f);

            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Same recovery, but asks the user to add attachments before saving.
     */
    @Override
    public void onAttachmentsError() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);

            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1f);

            Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * NO_HISTORY keeps the document viewer out of the back stack once the user leaves it.
     */
    @Override
    public void onAttachmentClick(View view, long attachmentId) {
        Intent documentIntent = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        documentIntent.putExtra("DOCUMENT_ID", attachmentId);
        documentIntent.putExtra("IS_ATTACHMENT", true);
        documentIntent.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);
        documentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(documentIntent);
    }

    /**
     * A result of 0 equals PERMISSION_GRANTED. The camera needs exactly three grants, the pickers
     * need one each, and any denial starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2888 && grantResults.length == 3 && grantResults[0] == 0 && grantResults[1] == 0 && grantResults[2] == 0) {
            startCameraIntent();
        } else if (requestCode == 2666 && grantResults.length == 1 && grantResults[0] == 0) {
            startImagePickerIntent();
        } else if (requestCode == 2777 && grantResults.length == 1 && grantResults[0] == 0) {
            startFilePickerIntent();
        }


    }

}
