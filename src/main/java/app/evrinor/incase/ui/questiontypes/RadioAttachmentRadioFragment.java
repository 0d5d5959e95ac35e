/*
 * Shows one questionnaire question as two segmented radio selectors plus a list of new
 * attachments. It restores saved selections from the question's JSON value, and the next button
 * writes the current selections back into that JSON before handing it to the
 * QuestionActionListener. Choosing position 0 on the first selector reveals the attach button and
 * the second selector. The attach menu goes through permission checks to camera, image or file
 * pickers, whose results arrive in onActivityResult and join the SendImageAdapter. Attachments
 * sent through sendAttachments report back via the SendAttachmentListener callbacks, which hide
 * the progress bar and, on failure, re-enable the button.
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
import androidx.annotation.Nullable;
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
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;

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

import timber.log.Timber;

import static app.evrinor.incase.repositories.Questionnaires.sendAttachments;
import static app.evrinor.incase.utilities.QuestionnaireUtils.setAttachmentsViews;
import static app.evrinor.incase.utilities.QuestionnaireUtils.setQuestionTextView;
import static app.evrinor.incase.utilities.QuestionnaireUtils.setRadioValues;
import static app.evrinor.incase.utilities.QuestionnaireUtils.setViewAndChildrenEnabled;

public class RadioAttachmentRadioFragment extends Fragment implements SendAttachmentListener, MessagingRecyclerViewClickListener {

    /**
     * Bottom sheet with camera, image and file buttons, built in initBottomSheetAttachmentMenu and
     * shown by the attach button.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Created in onCreate, before any picker can start; it builds chooser intents and image files
     * and turns activity results into AttachmentElements.
     */
    private AttachmentHelper attachmentHelper;
    /**
     * Content URI of the file the camera app writes into; set in startCameraIntent just before the
     * capture intent starts.
     */
    private Uri photoURI;
    /**
     * Rebuilt from question.getValue() on the executor thread at each next-button tap, then handed
     * to onSendQuestionnaire.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Holds only attachments picked in this view; attachments already stored are shown by
     * setAttachmentsViews instead.
     */
    private SendImageAdapter sendImageAdapter;
    private View informationBottomSheetLayout;
    private BottomSheetDialog informationBottomSheetDialog;
    /**
     * Only onSuccessfulResponse sets this; the next-button task reads it right after calling
     * sendAttachments to decide whether to go on.
     */
    private boolean radioAttachmentCheckboxIsSent = false;

    private Question question;
    private QuestionActionListener questionActionListener;
    private View view;

    @BindView(R.id.question_radio_attachment_radio_doc_recycler_view)
    RecyclerView questionRadioAttachmentRadioDocumentListRecyclerView;

    @BindView(R.id.question_radio_attachment_radio_selector)
    SegmentedControl<String> questionRadioAttachmentRadioSegmentedControl;

    @BindView(R.id.question_radio_attachment_radio_selector2)
    SegmentedControl<String> questionRadioAttachmentRadioSegmentedControl2;

    @BindView(R.id.question_radio_attachment_radio_doc_flow_layout)
    FlowLayout questionRadioAttachmentRadioImageListFlowLayout;

    @BindView(R.id.question_radio_attachment_radio_attachments_layout)
    RecyclerView radioAttachmentRadioSendImageRecycleView;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.question_radio_attachment_radio_attach_button)
    Button radioAttachmentRadioAttachButton;

    /**
     * The framework recreates fragments with this constructor, so the question then comes only
     * from the arguments read in onCreate.
     */
    public RadioAttachmentRadioFragment() {
        // Required empty public constructor
    }

    public RadioAttachmentRadioFragment(Question question){
        this.question = question;
    }

    /**
     * The listener passed here is replaced in onAttach by the host context, which must itself
     * implement QuestionActionListener.
     */
    public RadioAttachmentRadioFragment(Question question, QuestionActionListener questionActionListener){
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores the question serialized under "QUESTION", the key onCreate reads it back from.
     */
    public static RadioAttachmentRadioFragment newInstance(Question question) {
        RadioAttachmentRadioFragment fragment = new RadioAttachmentRadioFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity is the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachmentHelper = new AttachmentHelper(getActivity());
        // Arguments are null when a parameterized constructor was used, and the question then
        // keeps its constructor value.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("ATTACH", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every @BindView field is null until ButterKnife.bind runs, so all later view work
        // depends on this order.
        view = inflater.inflate(R.layout.question_radio_attachment_radio, container, false);
        ButterKnife.bind(this, view);

        TextView questionText = view.findViewById(R.id.questionnaire_question);
        setQuestionTextView(questionText, question.getQuestion());

        TextView required = view.findViewById(R.id.questionnaire_required_text);
        // The label is always shown; only its text switches between required and optional.
        required.setVisibility(View.VISIBLE);
        if(question.isRequired())
            required.setText(R.string.summary_required_text);
        else
            required.setText(R.string.summary_optional_text);

        initBottomSheetAttachmentMenu();
        initInformationBottomSheet();

        // The host must be a QuestionnaireActivityNew, or this cast throws ClassCastException.
        boolean questionnaireEnabled = ((QuestionnaireActivityNew)getActivity()).isQuestionnaireEnabled();
        // A disabled questionnaire makes the whole inflated tree read-only, and the next button is
        // then hidden.
        setViewAndChildrenEnabled(view, questionnaireEnabled);

        if(questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            if(((QuestionnaireActivityNew)getActivity()).isLastQuestion(question))
                questionNextButton.setText(R.string.btn_finish);
            else
                questionNextButton.setText(R.string.questionnaire_btn_next);
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Shows attachments already stored for this questionnaire and question; this fragment
        // receives their taps in onAttachmentClick.
        setAttachmentsViews(getActivity(), questionRadioAttachmentRadioDocumentListRecyclerView, questionRadioAttachmentRadioImageListFlowLayout, question.getQuestionnairesId(), question.getId(), questionnaireEnabled, this);

        // Only getJsonValue of this wrapper is used below, as the source of the saved selections.
        QuestionValue questionValue = new QuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Both selectors start empty before the saved values are applied to them.
        questionRadioAttachmentRadioSegmentedControl.removeAllSegments();
        questionRadioAttachmentRadioSegmentedControl2.removeAllSegments();

        // The adapter starts with an empty list; onActivityResult appends picked items to it.
        sendImageAdapter = new SendImageAdapter(getActivity().getApplicationContext(), new ArrayList<AttachmentElement>(), radioAttachmentRadioSendImageRecycleView);
        radioAttachmentRadioSendImageRecycleView.setAdapter(sendImageAdapter);

        // Opening the attach menu clears the second selector, so the answer rests on attachments
        // rather than on a second-selector choice.
        radioAttachmentRadioAttachButton.setOnClickListener(event -> {
            questionRadioAttachmentRadioSegmentedControl2.clearSelection();
            mBottomSheetDialog.show();
        });

        // Without a "radio" key hasSelected1 stays 0 and the attach section shows; without
        // "radio2" hasSelected2 stays -1 and the new-attachment list shows.
        int hasSelected1 = 0;
        int hasSelected2 = -1;


        try {
            // A parse failure is only logged, leaving both defaults in place.
            JSONObject tempJsonObj = new JSONObject(questionValue.getJsonValue());

            if (tempJsonObj.has("value")) {
                JSONObject jsonValue = tempJsonObj.getJSONObject("value");

                if (jsonValue.has("radio")) {
                    hasSelected1 = setRadioValues(jsonValue.getJSONObject("radio"), questionRadioAttachmentRadioSegmentedControl);
                }

                if (jsonValue.has("radio2")) {
                    hasSelected2 = setRadioValues(jsonValue.getJSONObject("radio2"), questionRadioAttachmentRadioSegmentedControl2);

                }
            }

        } catch (JSONException e) {
            Timber.e(e);
        }

        // Any result above -1 from the second selector hides the list of new attachments.
        if(hasSelected2 > -1) {
            radioAttachmentRadioSendImageRecycleView.setVisibility(View.GONE);
        } else {
            radioAttachmentRadioSendImageRecycleView.setVisibility(View.VISIBLE);
        }

        // The same rule as the click listener below, applied here to the restored state.
        if (hasSelected1 == 0) {
            radioAttachmentRadioAttachButton.setVisibility(View.VISIBLE);
            questionRadioAttachmentRadioSegmentedControl2.setVisibility(View.VISIBLE);
        } else {
            radioAttachmentRadioAttachButton.setVisibility(View.GONE);
            questionRadioAttachmentRadioSegmentedControl2.setVisibility(View.GONE);
        }


        // Only position 0 reveals the attach button and second selector; tapping position 1, for
        // example, hides both.
        questionRadioAttachmentRadioSegmentedControl.addOnSegmentClickListener(holder -> {
            // Get clicked position
            if (holder.getAbsolutePosition() == 0) {
                radioAttachmentRadioAttachButton.setVisibility(View.VISIBLE);
                questionRadioAttachmentRadioSegmentedControl2.setVisibility(View.VISIBLE);
            } else {
                radioAttachmentRadioAttachButton.setVisibility(View.GONE);
                questionRadioAttachmentRadioSegmentedControl2.setVisibility(View.GONE);
            }
        });

        if(!questionnaireEnabled) {
            // Every select request on the first selector is answered with false; the second
            // selector gets no such listener.
            questionRadioAttachmentRadioSegmentedControl.setOnSegmentSelectRequestListener(holder -> false);
        }

        // Work runs on a fresh single-thread executor, which the click handler does not wait
        // for. The button is disabled first so a second tap cannot start another run.
        questionNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Progress shows and the button is dimmed on the UI thread before the background
                // task starts.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                ExecutorService executor = Executors.newSingleThreadExecutor();

                executor.execute(() -> {
                    // Reads the stored value afresh, so the selections are rebuilt from the saved
                    // JSON each tap.
                    String jsonArrString = question.getValue();
                    // skipToYes comes from the choice already saved as selected, skipToNo from the
                    // choice selected now; both go to onCheckRadioRule. Example: saved choices
                    // [{selected:1,skipTo:"A"},{selected:0,skipTo:"B"}] with position 1 chosen now
                    // give skipToYes "A", skipToNo "B", selected1 1 and selectedIndex 1.
                    String skipToYes = null;
                    String skipToNo = null;
                    boolean isRequired = question.isRequired();

                    try {
                        jsonObject = new JSONObject(jsonArrString);

                        if (jsonObject.has("value")) {
                            JSONObject valueObj = jsonObject.getJSONObject("value");
                            int selected1 = 0;
                            int selected2 = 0;
                            int selectedIndex = 0;

                            if (valueObj.has("radio")) {
                                if(valueObj.getJSONObject("radio").has("choices")) {
                                    JSONObject radio = valueObj.getJSONObject("radio");
                                    JSONArray choiceArr = radio.getJSONArray("choices");

                                    for (int i = 0; i < choiceArr.length(); i++) {
                                        // The saved flag is read before the same index is
                                        // overwritten below, so this picks up the previous answer.
                                        if(choiceArr.getJSONObject(i).getInt("selected") == 1 && choiceArr.getJSONObject(i).has("skipTo"))
                                            skipToYes = choiceArr.getJSONObject(i).getString("skipTo");

                                        // If no index matches the selector's last position, every
                                        // choice is set to 0 and selected1 stays 0.
                                        if (i == questionRadioAttachmentRadioSegmentedControl.getLastSelectedAbsolutePosition()) {
                                            radio.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                            selected1++;

                                            if(choiceArr.getJSONObject(i).has("skipTo"))
                                                skipToNo = choiceArr.getJSONObject(i).getString("skipTo");

                                            selectedIndex = i;
                                        } else {
                                            radio.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }
                            }

                            // The second selector and attachments only apply when the first option is chosen
                            if(selected1 > 0 && selectedIndex <= 0) {
                                if(questionRadioAttachmentRadioSegmentedControl2 != null) {
                                    if(valueObj.has("radio2")) {
                                        if(valueObj.getJSONObject("radio2").has("choices")) {
                                            JSONObject radio = valueObj.getJSONObject("radio2");
                                            JSONArray choiceArr = radio.getJSONArray("choices");

                                            // Marks only the second selector's current position
                                            // with 1, counting matches in selected2.
                                            for (int i = 0; i < choiceArr.length(); i++) {
                                                if (i == questionRadioAttachmentRadioSegmentedControl2.getLastSelectedAbsolutePosition()) {
                                                    radio.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                                    selected2++;
                                                } else {
                                                    radio.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                                }
                                            }
                                        }
                                    }

                                    // With no second-selector match, attachments become the
                                    // answer; unless radioAttachmentCheckboxIsSent is already
                                    // true, the task ends here without onCheckRadioRule or
                                    // onSendQuestionnaire.
                                    if(selected2 <= 0) {
                                        sendAttachments(getActivity(), sendImageAdapter, question.getId(), question.getQuestionnairesId(), progressBar, isRequired, RadioAttachmentRadioFragment.this);

                                        if(!radioAttachmentCheckboxIsSent)
                                            return;
                                    }
                                }
                            }
                        }

                        // "required" is written at the top level of the JSON, beside "value".
                        jsonObject.put("required", isRequired);

                        // The skip rule is checked before the answer is sent.
                        if (questionActionListener != null)
                            questionActionListener.onCheckRadioRule(question, skipToYes, skipToNo);

                    } catch (JSONException e) {
                        Timber.e(e);
                    }

                    // Runs after the catch as well, so a JSON error still hands on jsonObject as
                    // it stands at that point.
                    if (questionActionListener != null)
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                });

                // shutdown lets the queued task finish and then ends the thread, without blocking
                // the click handler.
                executor.shutdown();
            }
        });

        return view;
    }

    /**
     * Request codes 2888 (camera), 2666 (images) and 2777 (files) serve both as permission request
     * codes and as activity request codes.
     */
    private void initBottomSheetAttachmentMenu() {
        View attachView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        attachView.findViewById(R.id.camera_button).setOnClickListener(event -> {
            mBottomSheetDialog.dismiss();
            // Below API 23 permissions are granted at install time, so the camera starts directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startCameraIntent();
            } else if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // All three are requested together, and onRequestPermissionsResult starts the
                // camera only if all three come back granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2888);
            } else {
                startCameraIntent();
            }
        });

        attachView.findViewById(R.id.image_button).setOnClickListener(event -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2666);
            } else {
                startImagePickerIntent();
            }
        });

        attachView.findViewById(R.id.file_button).setOnClickListener(event -> {
            mBottomSheetDialog.dismiss();
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2777);
            } else {
                startFilePickerIntent();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(attachView);
    }

    /**
     * Multiple selection is allowed; attachmentHelper turns the result into elements in
     * onActivityResult.
     */
    private void startFilePickerIntent(){
        Intent intent = attachmentHelper.getFileChooserIntent();
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 2777);
    }

    private void startImagePickerIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets data and type together, so this call supplies both the collection
        // URI and the type string.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg|image/png");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select images"), 2666);
    }

    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        View closeButton = informationBottomSheetLayout.findViewById(R.id.info_close_button);
        closeButton.setOnClickListener(v -> {
            informationBottomSheetDialog.dismiss();
        });

        // This dialog is built with the application context, while the attach sheet uses the
        // activity.
        informationBottomSheetDialog = new BottomSheetDialog(getActivity().getApplicationContext());
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    /**
     * If no app handles the capture intent, or createImageFile throws, the method returns without
     * starting anything or telling the user.
     */
    private void startCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String authorities;
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = attachmentHelper.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus a fixed suffix, and FileProvider must be
                // declared with the same authority; package "x.y" gives "x.y.app.evrinor.incase".
                authorities = getActivity().getApplicationContext().getPackageName() + ".app.evrinor.incase";
                photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(), authorities, photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, 2888);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper interprets the request code and result; a null list adds nothing.
        List<AttachmentElement> attachmentElements = attachmentHelper.getAttachmentElement(requestCode, resultCode, data);
        if (attachmentElements != null)
            for (AttachmentElement attachmentElement : attachmentElements)
                sendImageAdapter.addAttachmentElement(attachmentElement);
    }

    @Override
    public void onSuccessfulResponse() {
        // The callback may come off the main thread, so view changes are posted with
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);

            }
        });

        // The flag is set at once, not inside the posted Runnable.
        radioAttachmentCheckboxIsSent = true;
    }

    @Override
    public void onErrorResponse() {
        // Failure restores the button to enabled and full opacity so the user can retry; success
        // leaves it disabled.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);
                questionNextButton.setEnabled(true);
                questionNextButton.setAlpha(1);
                Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onException() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);
                questionNextButton.setEnabled(true);
                questionNextButton.setAlpha(1);
                Toast.makeText(getActivity().getApplicationContext(), "There was a problem with saving question. Please try again later", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onAttachmentsError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);
                questionNextButton.setEnabled(true);
                questionNextButton.setAlpha(1);
                // Unlike the other failures, this message asks the user to add attachments.
                Toast.makeText(getActivity().getApplicationContext(), "Please add attachments before saving", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onAttachmentClick(View view, long attachmentId) {
        // Opens the stored attachment by id; FLAG_ACTIVITY_NO_HISTORY drops the viewer from the
        // back stack once it is left.
        Intent i = new Intent(getActivity().getApplicationContext(), ViewDocumentActivity.class);
        i.putExtra("DOCUMENT_ID", attachmentId);
        i.putExtra("IS_ATTACHMENT", true);
        i.putExtra("IS_QUESTIONNAIRE_ATTACHMENT", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each branch needs the exact number of grant results, all granted; a denial or an empty
        // array from a cancelled request starts nothing.
        if (requestCode == 2888 && grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            startCameraIntent();
        } else if (requestCode == 2666 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startImagePickerIntent();
        } else if (requestCode == 2777 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startFilePickerIntent();
        }
    }

}
