/*
 * Presents an NFC passport-reading question. A radio choice decides whether the start-reading
 * button is shown, that button launches the reading screen, and the next button sends the answer.
 * onCreateView builds the choices from the stored JSON, marks the reading as done when
 * "completed_at" is set, and hides the reading part on devices without NFC. onActivityResult reads
 * a shared-preferences flag; when the reading completed, it sets isNfcReadingFinished and sends.
 * sendQuestionnaire rewrites the selection and the completion time on a worker thread and passes
 * the result to the host's QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.CombinedTypeQuestionValue;
import app.evrinor.incase.passportreader.ui.activities.SelectionActivity;
import app.evrinor.incase.repositories.IdCheckManager;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

/**
 * Fragment containing the NFC passport check question type.
 */
public class NfcCheckFragment extends Fragment {

    @BindView(R.id.questionnaire_question)
    TextView questionTextView;
    @BindView(R.id.questionnaire_required_text)
    TextView questionRequiredTextView;
    @BindView(R.id.biometric_passport_hint_iv)
    ImageView biometricPassportHintImageView;
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_radio_free_text_selector)
    SegmentedControl<String> questionNfcSegmentedControl;
    @BindView(R.id.question_nfc_start_button)
    Button startNfcButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.type_nfc_check_layout)
    ConstraintLayout nfcLayout;
    @BindView(R.id.type_nfc_missing_layout)
    ConstraintLayout nfcMissingLayout;

    private QuestionActionListener questionActionListener;
    private Question question;
    private View view;

    /**
     * Set to true only in onActivityResult after a completed reading. It is cleared when the view
     * is rebuilt or when a later choice is sent. sendQuestionnaire reads it on its worker thread
     * to decide whether to stamp "completed_at".
     */
    private boolean isNfcReadingFinished = false;

    /**
     * The last built answer, replaced on each send; if the stored value fails to parse, it keeps
     * its earlier content.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Stores the question in the arguments Bundle under "QUESTION", which onCreate reads back.
     */
    public static NfcCheckFragment newInstance(Question question) {
        NfcCheckFragment fragment = new NfcCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QUESTION", question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Initialises the shared IdCheckManager with the application context before any tap on
            // the start button asks it for an applicant.
            IdCheckManager.getInstance().init(getActivity().getApplicationContext());
        }
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_nfc_check, container, false);
        ButterKnife.bind(this, view);
        // Reset on each view build, so a reading finished for an earlier view does not count.
        isNfcReadingFinished = false;

        String getQuestionText = question.getQuestion();
        QuestionnaireUtils.setQuestionTextView(questionTextView, getQuestionText);
        questionRequiredTextView.setVisibility(View.VISIBLE);

        if (question.isRequired()) {
            questionRequiredTextView.setText(R.string.summary_required_text);
        } else {
            questionRequiredTextView.setText(R.string.summary_optional_text);
        }

        //disable views if questionnaire is submitted
        boolean isEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // Enables or disables the whole inflated tree; when it is disabled, the next button is
        // hidden and no segment listener is added.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isEnabled);

        if (isEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }

            // Segment 0 shows the start-reading button, and any other segment hides it.
            questionNfcSegmentedControl.addOnSegmentClickListener(holder -> {
                if (holder.getAbsolutePosition() == 0) {
                    startNfcButton.setVisibility(View.VISIBLE);
                } else {
                    startNfcButton.setVisibility(View.GONE);
                }
            });
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        Glide.with(getActivity()).load(R.drawable.nfc_logo).into(biometricPassportHintImageView);

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // Without an NFC adapter, only the missing-NFC layout is shown, and the choices and the
        // start button's click handler are not set up.
        if (nfcAdapter == null) {
            nfcLayout.setVisibility(View.GONE);
            nfcMissingLayout.setVisibility(View.VISIBLE);
        } else {
            nfcLayout.setVisibility(View.VISIBLE);
            nfcMissingLayout.setVisibility(View.GONE);

            //set radio question values
            CombinedTypeQuestionValue combinedValue = new CombinedTypeQuestionValue(question.getValue(), question.getId(), question.getName(),
                    question.getTags(), question.getType(), question.getQuestion(), question.isRequired(),
                    question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(),
                    question.getSkipToYes(), question.getSkipToNo());

            // Existing segments are cleared before the stored choices are added. The result of
            // setRadioValues decides below whether the start button shows, and it stays 0 when
            // there is no "radio" object or the JSON fails to parse.
            questionNfcSegmentedControl.removeAllSegments();
            int selectedNumber = 0;
            try {
                JSONObject jsonObjectValue = new JSONObject(combinedValue.getJsonValue());
                if (jsonObjectValue.has("value")) {
                    JSONObject jsonObject = jsonObjectValue.getJSONObject("value");
                    if (jsonObject.has("radio")) {
                        selectedNumber = QuestionnaireUtils.setRadioValues(jsonObject.getJSONObject("radio"), questionNfcSegmentedControl);
                    }
                    // A non-null "completed_at" means a reading was already done: the start button
                    // shows the completed text and is disabled and dimmed to half opacity.
                    // Otherwise it is re-enabled at full opacity.
                    if (jsonObject.has("completed_at") && (jsonObject.has("completed_at") && jsonObject.get("completed_at") != JSONObject.NULL)) {
                        startNfcButton.setText(getResources().getString(R.string.nfc_reading_completed));
                        startNfcButton.setEnabled(false);
                        startNfcButton.setAlpha(0.5f);
                    } else {
                        startNfcButton.setText(getResources().getString(R.string.start_nfc_reading));
                        startNfcButton.setEnabled(true);
                        startNfcButton.setAlpha(1f);
                    }

                }
            } catch (JSONException e) {
                Timber.e(e);
            }
            // The start button is shown only when selectedNumber is 0; for example, a result of 1
            // hides it until segment 0 is tapped.
            if (selectedNumber == 0) {
                startNfcButton.setVisibility(View.VISIBLE);
            } else {
                startNfcButton.setVisibility(View.GONE);
            }

            startNfcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reading needs an applicant from IdCheckManager. Without one, a dialog is
                    // shown, and its OK button asks the listener to go back to the previous
                    // question.
                    if (IdCheckManager.getInstance().getApplicant() == null) {
                        new AlertDialog.Builder(NfcCheckFragment.this.getContext())
                                .setTitle(R.string.nfc_reading_text)
                                .setMessage(R.string.nfc_applicant_error_message)
                                .setPositiveButton(R.string.button_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (questionActionListener != null) {
                                            questionActionListener.onPreviousClick();
                                        }
                                    }
                                })
                                .setIcon(R.drawable.important_warning)
                                .show();
                    } else {
                        // Opens the reading screen for a passport with request code 1234.
                        // onActivityResult judges the outcome from shared preferences, not from
                        // the returned Intent.
                        Intent intent = new Intent(NfcCheckFragment.this.getActivity().getApplicationContext(), SelectionActivity.class);
                        intent.putExtra("document_type", "passport");
                        startActivityForResult(intent, 1234);
                    }
                }
            });

            if (selectedNumber == 0) {
                startNfcButton.setVisibility(View.VISIBLE);
            } else {
                startNfcButton.setVisibility(View.GONE);
            }
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // Progress and the button state are set on the UI thread before the asynchronous
                // send.
                sendQuestionnaire(true);
            }
        });

        // Returning false refuses every segment selection, so the choice of a submitted
        // questionnaire cannot change.
        if (!isEnabled) {
            //radio question not clickable if questionnaire is submitted
            questionNfcSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> holder) {
                    return false;
                }
            });
        }
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Removes any completion flag left by an earlier reading, so onActivityResult only sees a
        // flag written after this view was created.
        sharedPreferences.edit().remove("IS_NFC_COMPLETED").apply();
        return view;
    }

    /**
     * Builds the answer from the stored value and sends it; the rule check moves to the next page
     * once the list is rebuilt. The send runs on a worker thread; the caller does not wait for it.
     */
    private void sendQuestionnaire(boolean isNextPage) {
        // Read on the UI thread before the worker starts. A position that matches no choice leaves
        // every choice at 0 and index at -1.
        int selectedPosition = questionNfcSegmentedControl.getLastSelectedAbsolutePosition();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String value = question.getValue();
            boolean required = question.isRequired();
            boolean isRePeatingNfcReadings = false;
            String skipTo = null;
            String skipToNo = null;
            int index = -1;
            try {
                jsonObject = new JSONObject(value);
                if (jsonObject.has("value")) {
                    JSONObject jsonObjectValue = jsonObject.getJSONObject("value");
                    if (jsonObjectValue.has("radio")) {
                        if (jsonObjectValue.getJSONObject("radio").has("choices")) {
                            JSONObject jsonObject1 = jsonObjectValue.getJSONObject("radio");
                            JSONArray jsonArray = jsonObject1.getJSONArray("choices");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getInt fails on a choice that has no "selected" key, which ends
                                // the build in the catch below: onCheckRadioRule is skipped, but
                                // the answer is still passed on.
                                int x = jsonArray.getJSONObject(i).getInt("selected");
                                // skipTo comes from the choice marked selected in the stored
                                // value, read in the same pass before its flag is rewritten;
                                // skipToNo comes from the newly selected choice.
                                if (x == 1) {
                                    if (jsonArray.getJSONObject(i).has("skipTo")) {
                                        skipTo = jsonArray.getJSONObject(i).getString("skipTo");
                                    }
                                }
                                // Marks exactly one choice as selected, the one at the segmented
                                // control's last selected position, read on the UI thread above.
                                if (i == selectedPosition) {
                                    jsonObject1.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                    if (jsonArray.getJSONObject(i).has("skipTo")) {
                                        skipToNo = jsonArray.getJSONObject(i).getString("skipTo");
                                    }
                                    index = i;
                                } else {
                                    jsonObject1.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                }

                            }
                        }
                    }

                    // Picking any choice after the first clears "completed_at" and the finished
                    // flag. For the first choice or none, the current UTC time is stamped only
                    // after a finished reading with no time stored yet. If a time is already
                    // stored, nothing is sent. Example: reading finished, choice 0, "completed_at"
                    // null, so the time is stamped and sent.
                    if (index > 0) {
                        jsonObjectValue.put("completed_at", JSONObject.NULL);
                        isNfcReadingFinished = false;
                        isRePeatingNfcReadings = false;
                    } else {
                        if (isNfcReadingFinished) {
                            if (jsonObjectValue.has("completed_at") && jsonObjectValue.get("completed_at") != JSONObject.NULL) {
                                isRePeatingNfcReadings = true;
                            } else {
                                jsonObjectValue.put("completed_at", DateUtils.toISO8601UTC(new Date()));
                            }
                        }
                    }
                    jsonObject.put("value", jsonObjectValue);
                }
                // "required" is added even when the stored value has no "value" key.
                jsonObject.put("required", required);
                if (questionActionListener != null) {
                    // Called on the worker thread with both skip targets, before the answer is
                    // sent.
                    questionActionListener.onCheckRadioRule(question, skipTo, skipToNo);
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
            if (questionActionListener != null) {
                // onCheckRadioRule above already moves to the next page once the list is rebuilt
                if (!isRePeatingNfcReadings) {
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences sharedPreferences = this.getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // requestCode and resultCode are not checked; only the shared-preferences flag decides
        // whether the reading counts as completed.
        boolean isNfcCompleted = sharedPreferences.getBoolean("IS_NFC_COMPLETED", false);
        if (isNfcCompleted) {
            isNfcReadingFinished = true;
            startNfcButton.setText(getResources().getString(R.string.nfc_reading_completed));
            // This send skips the next button's progress handling. It runs on its own worker
            // thread, while onSetPage(0) is called at once, so the page change does not wait for
            // it.
            sendQuestionnaire(false);
            questionActionListener.onSetPage(0);
        } else {
            isNfcReadingFinished = false;
            startNfcButton.setText(getResources().getString(R.string.start_nfc_reading));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to be the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = ((QuestionActionListener) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement QuestionActionListener");
        }
    }
}
