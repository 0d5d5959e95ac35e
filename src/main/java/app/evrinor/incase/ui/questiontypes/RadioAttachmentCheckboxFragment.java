/*
 * Shows one questionnaire question that pairs a radio choice, drawn as a segmented control, with a
 * checkbox list and file attachments, and saves the answer. onCreateView fills the controls from
 * the question's stored JSON, where "value.radio" and "value.multiselect" each hold a "choices"
 * array with a "selected" flag per entry. Picking the first segment shows the checkbox list and
 * the attach button. Files arrive through a bottom-sheet menu (camera, gallery, file picker) and
 * collect in sendImageAdapter. The next button rewrites the selected flags on a background thread,
 * may upload the files through Questionnaires.sendAttachments with this fragment as its listener,
 * and then passes the JSON to the host's QuestionActionListener.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import app.evrinor.incase.roommodel.QuestionnaireAttachments;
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
 * Serves as the listener for attachment uploads (the success, error and exception callbacks) and
 * for taps on existing attachments (onAttachmentClick).
 */
public class RadioAttachmentCheckboxFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    @BindView(R.id.question_radio_attachment_checkbox_cb)
    ListView questionRadioAttachmentCheckboxSelectList;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.question_radio_attachment_checkbox_attach_button)
    Button radioAttachmentCheckboxAttachButton;
    @BindView(R.id.question_radio_attachment_attachments_layout)
    RecyclerView sendImageRecycleViewRadioAttach;
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_radio_attachment_checkbox_selector)
    SegmentedControl<String> questionRadioAttachmentCheckboxSegmentedControl;
    @BindView(R.id.question_radio_attachment_checkbox_doc_flow_layout)
    FlowLayout questionRadioAttachmentCheckboxImageListFlowLayout;
    @BindView(R.id.question_radio_attachment_checkbox_doc_recycler_view)
    RecyclerView questionRadioAttachmentCheckboxDocumentListRecyclerView;

    /**
     * Set either by a constructor or from the "QUESTION" argument in onCreate; onCreateView reads
     * it without a null check, so one of the two must have supplied it.
     */
    private Question question;
    private View view;
    private BottomSheetDialog mBottomSheetDialog;
    private AttachmentHelper attachmentHelper;
    private String currentPhotoPath;
    /**
     * Holds the files picked in this view's lifetime; onCreateView replaces it with an empty
     * adapter each time the view is built.
     */
    private SendImageAdapter sendImageAdapter;

    /**
     * Shared between the next-button task, which rebuilds it from the question's stored value and
     * edits it, and onSendQuestionnaire, which receives it. If parsing fails the field keeps
     * whatever it held before.
     */
    private JSONObject jsonObject;
    private List<QuestionnaireAttachments> questionAttachments = null;

    //information views
    private View informationBottomSheetLayout;
    private BottomSheetDialog informationBottomSheetDialog;

    /**
     * Written true by onSuccessfulResponse and read by the background task right after
     * sendAttachments returns, to decide whether to go on and send the answer.
     */
    private boolean radioAttachmentCheckboxIsSent = false;

    private Uri photoURI;


    /**
     * May be set by a constructor, but onAttach replaces it with the host context.
     */
    private QuestionActionListener questionActionListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so after recreation
     * the question can only come back from the arguments Bundle that newInstance sets.
     */
    public RadioAttachmentCheckboxFragment() {
        jsonObject = new JSONObject();
    }


    public RadioAttachmentCheckboxFragment(Question question) {
        this.question = question;
        jsonObject = new JSONObject();
    }

    public RadioAttachmentCheckboxFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
        jsonObject = new JSONObject();
    }

    /**
     * Preferred way to build the fragment: the question goes into the arguments under "QUESTION",
     * which survive recreation, while a question passed to the other constructors does not.
     */
    public static RadioAttachmentCheckboxFragment newInstance(Question question) {
        RadioAttachmentCheckboxFragment fragment = new RadioAttachmentCheckboxFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement QuestionActionListener; any other host fails fast here,
        // before a view is ever built.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the picker and camera methods and onActivityResult all share one helper
        // bound to the host activity.
        attachmentHelper = new AttachmentHelper(getActivity());
        // getSerializable returns a copy of the question, not the instance the caller passed to
        // newInstance.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("ATTACH", "CREATE");
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ATTACH", "CREATE_VIEW");
        view = inflater.inflate(R.layout.question_radio_attachment_checkbox, container, false);
        ButterKnife.bind(this, view);
        TextView question_text = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(question_text, question.getQuestion());
        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        // The label is always visible; only its text changes between the required and optional
        // strings.
        requiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }

        // Both bottom sheets are built before any listener can open them; the attach button's
        // lambda reads mBottomSheetDialog when clicked.
        initBottomSheetAttachmentMenu();
        initInformationBottomSheet();
        //check if review mode is active
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        //set all fields and buttons as disabled if questionnaire is not enabled
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);
        // In review mode the view tree was just disabled and the next button is hidden; otherwise
        // the button reads "finish" on the last question and "next" elsewhere.
        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            //set text to FINISH if this is last question
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            //hide next button if not enabled
            questionNextButton.setVisibility(View.GONE);
        }
        //set up attachments for existing questions
        QuestionnaireUtils.setAttachmentsViews(getActivity(), questionRadioAttachmentCheckboxDocumentListRecyclerView, questionRadioAttachmentCheckboxImageListFlowLayout, question.getQuestionnairesId(), question.getId(), isQuestionnaireEnabled, this);

        // Wraps the stored question; below, only its JSON value is read, to fill the controls.
        QuestionValue questionValue = new QuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());
        // Old segments are cleared before setRadioValues refills the control from the "radio"
        // JSON, so rebuilding the view does not duplicate them.
        questionRadioAttachmentCheckboxSegmentedControl.removeAllSegments();
        sendImageAdapter = new SendImageAdapter(getActivity().getApplicationContext(), new ArrayList<>(), sendImageRecycleViewRadioAttach);
        sendImageRecycleViewRadioAttach.setAdapter(sendImageAdapter);

        radioAttachmentCheckboxAttachButton.setOnClickListener(view -> mBottomSheetDialog.show());


        // Stays 0, the first segment, when the JSON has no "value" or "radio" key or fails to
        // parse, so the list and attach button start visible in those cases.
        int selectedRadioPosition = 0;
        try {
            // This local jsonObject shadows the field of the same name; the field is only filled
            // when the next button is pressed.
            JSONObject jsonObject = new JSONObject(questionValue.getJsonValue());
            if (jsonObject.has("value")) {
                JSONObject valueObj = jsonObject.getJSONObject("value");
                if (valueObj.has("radio")) {

                    selectedRadioPosition = QuestionnaireUtils.setRadioValues(valueObj.getJSONObject("radio"), questionRadioAttachmentCheckboxSegmentedControl);
                }
                QuestionnaireUtils.setMultiSelectValues(getActivity().getApplicationContext(), valueObj, questionRadioAttachmentCheckboxSelectList);

            }
        } catch (
                JSONException e) {
            Timber.e(e);
        }

        // Runs after setMultiSelectValues so the height is worked out from the filled list.
        ListViewUtils.justifyListViewHeightBasedOnChildren(questionRadioAttachmentCheckboxSelectList);

        // Restores the attach button's state from the checkboxes already ticked: any ticked row
        // disables it at half opacity and hides the picked-files list.
        if (questionRadioAttachmentCheckboxSelectList.getCheckedItemCount() > 0) {
            radioAttachmentCheckboxAttachButton.setEnabled(false);
            radioAttachmentCheckboxAttachButton.setAlpha(0.5f);
            sendImageRecycleViewRadioAttach.setVisibility(View.GONE);
        } else {
            radioAttachmentCheckboxAttachButton.setEnabled(true);
            radioAttachmentCheckboxAttachButton.setAlpha(1.0f);
            sendImageRecycleViewRadioAttach.setVisibility(View.VISIBLE);
        }

        questionRadioAttachmentCheckboxSelectList.setOnItemClickListener((adapterView, view, i, l) -> {
            // A click on row 0 that leaves it ticked locks attaching; every other click, including
            // unticking row 0, unlocks it.
            if (i == 0 && ((AppCompatCheckedTextView) view).isChecked()) {
                radioAttachmentCheckboxAttachButton.setEnabled(false);
                radioAttachmentCheckboxAttachButton.setAlpha(0.5f);
                sendImageRecycleViewRadioAttach.setVisibility(View.GONE);
            } else {
                radioAttachmentCheckboxAttachButton.setEnabled(true);
                radioAttachmentCheckboxAttachButton.setAlpha(1.0f);
                sendImageRecycleViewRadioAttach.setVisibility(View.VISIBLE);
            }
        });

        // Initial visibility follows the restored radio choice, and the segment click listener
        // below keeps it in step afterwards. For example, with a stored choice at position 2 both
        // views start hidden.
        if (selectedRadioPosition == 0) {
            radioAttachmentCheckboxAttachButton.setVisibility(View.VISIBLE);
            questionRadioAttachmentCheckboxSelectList.setVisibility(View.VISIBLE);
        } else {

            radioAttachmentCheckboxAttachButton.setVisibility(View.GONE);
            questionRadioAttachmentCheckboxSelectList.setVisibility(View.GONE);
        }

        questionRadioAttachmentCheckboxSegmentedControl.addOnSegmentClickListener(segmentViewHolder -> {
            if (segmentViewHolder.getAbsolutePosition() == 0) {
                radioAttachmentCheckboxAttachButton.setVisibility(View.VISIBLE);
                questionRadioAttachmentCheckboxSelectList.setVisibility(View.VISIBLE);
            } else {
                radioAttachmentCheckboxAttachButton.setVisibility(View.GONE);
                questionRadioAttachmentCheckboxSelectList.setVisibility(View.GONE);

            }
        });
        if (isQuestionnaireEnabled == false) {
            // Returning false refuses every segment selection, so in review mode the stored radio
            // choice cannot change.
            questionRadioAttachmentCheckboxSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {

                    return false;
                }
            });
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before each send so a success from an earlier click cannot count for this
                // one.
                radioAttachmentCheckboxIsSent = false;
                progressBar.setVisibility(View.VISIBLE);
                // Disabled at once to block double submits; only the error callbacks re-enable it.
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // The work runs on one background thread, which the click handler does not wait
                // for. Listener callbacks that touch views must post back to the UI thread
                // themselves.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    String oldValue = question.getValue();
                    boolean required = question.isRequired();
                    String skipToYes = null;
                    String skipToNo = null;

                    try {
                        // Starts from the stored value, not from the controls, then overwrites
                        // only the "selected" flags; other keys in the JSON pass through
                        // unchanged.
                        jsonObject = new JSONObject(oldValue);
                        int numSelected = 0;
                        int selectedItemIndex = -1;
                        if (jsonObject.has("value")) {
                            JSONObject jsonObj = jsonObject.getJSONObject("value");

                            if (jsonObj.has("radio")) {
                                if (jsonObj.getJSONObject("radio").has("choices")) {
                                    JSONObject radioChoicesObject = jsonObj.getJSONObject("radio");
                                    JSONArray choicesArray = radioChoicesObject.getJSONArray("choices");
                                    //ittereate over json array
                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        //check if selected for radio
                                        if (choicesArray.getJSONObject(i).getInt("selected") == 1) {
                                            if (choicesArray.getJSONObject(i).has("skipTo")) {
                                                skipToYes = choicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                        }

                                        // Marks only the segment the user last chose. For example,
                                        // with three choices and position 1 chosen, the flags
                                        // become 0, 1, 0, numSelected becomes 1, selectedItemIndex
                                        // becomes 1, and skipToNo is taken from choice 1.
                                        if (i == questionRadioAttachmentCheckboxSegmentedControl.getLastSelectedAbsolutePosition()) {
                                            radioChoicesObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                            numSelected = numSelected + 1;
                                            if (choicesArray.getJSONObject(i).has("skipTo")) {
                                                skipToNo = choicesArray.getJSONObject(i).getString("skipTo");
                                            }
                                            selectedItemIndex = i;
                                        } else {
                                            radioChoicesObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);

                                        }
                                    }
                                }
                            }
                            //check multiselect is always digital attachment
                            if (numSelected > 0 && selectedItemIndex <= 0 && questionRadioAttachmentCheckboxSelectList != null) {
                                SparseBooleanArray sparseBooleanArray = questionRadioAttachmentCheckboxSelectList.getCheckedItemPositions();
                                if (jsonObj.has("multiselect")) {
                                    if (jsonObj.getJSONObject("multiselect").has("choices")) {
                                        JSONObject radioChoicesObject = jsonObj.getJSONObject("multiselect");
                                        JSONArray choicesArray = radioChoicesObject.getJSONArray("choices");
                                        //ittereate over json array
                                        for (int i = 0; i < choicesArray.length(); i++) {
                                            // SparseBooleanArray.get returns false for positions
                                            // never touched, so rows the user never clicked are
                                            // stored as 0.
                                            if (sparseBooleanArray.get(i)) {
                                                radioChoicesObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                            } else {
                                                radioChoicesObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                            }
                                        }
                                    }
                                }

                                // Attachments are uploaded when no checkbox is ticked, or when
                                // files were added and row 0, the "no attachment" option, is not
                                // ticked.
                                if (questionRadioAttachmentCheckboxSelectList.getCheckedItemCount() <= 0
                                        || (!questionRadioAttachmentCheckboxSelectList.isItemChecked(0) && sendImageAdapter.getItemCount() > 0)) {
                                    // Gets the progress bar and this fragment as listener. Its
                                    // outcome is judged by the flag that onSuccessfulResponse
                                    // sets.
                                    Questionnaires.sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, required, RadioAttachmentCheckboxFragment.this);
                                    if (radioAttachmentCheckboxIsSent == false) {
                                        // Ends the task without sending the answer; the callback
                                        // that reported the failure has already restored the
                                        // button.
                                        return;

                                    }
                                }
                            }
                        }

                        // Added at top level so the receiver sees whether the question is
                        // required.
                        jsonObject.put("required", required);
                        if (questionActionListener != null) {
                            // Passes both skip targets, the previously stored one and the newly
                            // chosen one, so the host can apply its skip rules before the answer
                            // is sent.
                            questionActionListener.onCheckRadioRule(question, skipToYes, skipToNo);
                        }
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                    if (questionActionListener != null) {
                        // Also reached after a caught JSONException, and then gets jsonObject as
                        // the last successful parse left it.
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                //shutdown executor after task
                executor.shutdown();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The helper turns any picker or camera result into attachment elements; a null list, such
        // as from a cancelled pick, adds nothing.
        List<AttachmentElement> attachmentElementList = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);
        if (attachmentElementList != null) {
            for (AttachmentElement attachmentElement : attachmentElementList) {
                sendImageAdapter.addAttachmentElement(attachmentElement);

            }
        }


    }


    /**
     * Each menu button closes the sheet first, then either starts its source or asks for
     * permissions. The permission request code equals the activity request code for that source
     * (2888 camera, 2666 gallery, 2777 files), so onRequestPermissionsResult can resume the
     * matching action.
     */
    private void initBottomSheetAttachmentMenu() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        view.findViewById(R.id.camera_button).setOnClickListener(view1 -> {
            mBottomSheetDialog.dismiss();
            // Before API level M (23) permissions are granted at install time, so the camera
            // starts with no runtime check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startCameraIntent();

            } else {
                // The camera path needs all three permissions; if any one is missing, all three
                // are requested again.
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent();
                } else {

                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2888);
                }
            }
        });
        view.findViewById(R.id.image_button).setOnClickListener(view12 -> {
            mBottomSheetDialog.dismiss();
            // The gallery and file sources check read access only on M and later, and start at
            // once when it is already held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
            } else {
                startImagePickerIntent();
            }

        });
        view.findViewById(R.id.file_button).setOnClickListener(view13 -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
            } else {
                startFilePickerIntent();
            }

        });

        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
    }

    private void startFilePickerIntent() {
        Intent chooseFile = attachmentHelper.getFileChooserIntent();
        // Lets the user return several files in one result, all handled by onActivityResult.
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(chooseFile, 2777);
    }

    private void startImagePickerIntent() {
        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg|image/png");
        imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Wrapped in a chooser titled "Select images"; the picked images come back under request
        // code 2666.
        startActivityForResult(Intent.createChooser(imageIntent, "Select images"), 2666);
    }

    private void startCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an app that handles ACTION_IMAGE_CAPTURE the camera button quietly does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException here leaves photoFile null, so the camera is not launched and no
                // message is shown.
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider builds a content URI for the private file. The authority string
                // must match a provider declared for this package, or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full image to photoURI instead of
                // returning it in the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 2888);
            }
        }
    }

    private void initInformationBottomSheet() {
        // The close button dismisses the sheet; the dialog is built once per view and reused.
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        informationBottomSheetLayout.findViewById(R.id.info_close_button).setOnClickListener(view1 -> informationBottomSheetDialog.dismiss());

        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    @Override
    public void onSuccessfulResponse() {
        // Callbacks may arrive off the main thread, so view changes are posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);

        });
        // The next button is left disabled on success, since the background task goes on to send
        // the answer.
        radioAttachmentCheckboxIsSent = true;

    }

    @Override
    public void onErrorResponse() {
        // Restores the button so the user can retry after the save fails.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onException() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onAttachmentsError() {
        // Reported when attachments are needed but none were sent; the button comes back so the
        // user can attach and press again.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1.0f);
            Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onAttachmentClick(View view, long id) {
        // Opens the stored attachment by its id. The two extra flags mark it as a questionnaire
        // attachment for ViewDocumentActivity.
        Intent intent = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        intent.putExtra("DOCUMENT_ID", id);
        intent.putExtra("IS_ATTACHMENT", true);
        intent.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);

        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2888) {
            // The camera resumes only if all three permissions in the request came back granted; a
            // partial grant or a denial does nothing.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startCameraIntent();
            }
        } else if (requestCode == 2666) {
            // Gallery and file requests carry one permission each, so exactly one granted result
            // is needed to resume.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImagePickerIntent();
            }
        } else if (requestCode == 2777) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFilePickerIntent();
            }
        }
    }
}
