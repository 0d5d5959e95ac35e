/*
 * Shows one questionnaire question that asks for a phone number, with an optional comment behind a
 * checkbox, and sends the answer when the next button is tapped. onCreateView fills the form from
 * the question's stored value and sets up the button from the host activity's state. A tap runs
 * the validation on a background executor. There isValidPhoneNumber parses the text and stores its
 * E.164 form in formattedPhoneNumber, which prepareJsonObject reads afterwards in the same task.
 * The finished jsonObject then goes to the QuestionActionListener together with the progress bar
 * and the button, which the fragment leaves disabled on success.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.PhoneNumberQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PhoneNumberFragment extends Fragment {

    private Question question;
    /**
     * Replaced, not merged, by each call to prepareJsonObject.
     */
    private JSONObject jsonObject = new JSONObject();
    private QuestionActionListener questionActionListener;
    /**
     * E.164 text of the last number that passed validation; null until one does.
     */
    private String formattedPhoneNumber;

    @BindView(R.id.questionnaire_free_text_et)
    EditText editText;
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.phone_number_checkbox)
    CheckBox commentCheckbox;
    @BindView(R.id.phone_number_comment_et)
    EditText commentEt;

    public PhoneNumberFragment() {
        // Required empty public constructor
    }

    /**
     * The system recreates fragments with the empty constructor, so a question passed here is lost
     * on recreation; newInstance keeps it in the arguments instead.
     */
    public PhoneNumberFragment(Question question) {
        this.question = question;
    }

    /**
     * A listener set here is overwritten in onAttach by the host context, which must implement
     * QuestionActionListener anyway.
     */
    public PhoneNumberFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    public static PhoneNumberFragment newInstance(Question question) {
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails fast with ClassCastException when the host is not a
        // QuestionActionListener, so the listener is set from attach onwards.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise the
        // question from a constructor is kept.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.question_phone_number, container, false);
        ButterKnife.bind(this, view);
        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question),
                question.getQuestion());
        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        requiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }
        // The host must be a QuestionnaireActivityNew or this cast throws. When the questionnaire
        // is disabled, every view is disabled and the next button is hidden, so no answer can be
        // sent.
        boolean enable = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enable);
        if (enable) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }
        if (question != null) {
            PhoneNumberQuestionValue phoneNumberQuestionValue =
                    new PhoneNumberQuestionValue(question.getValue(), question.getId(),
                            question.getName(), question.getTags(), question.getType(),
                            question.getQuestion(), question.isRequired(),
                            question.getInformation(), question.isRule(),
                            question.isEnabled(), question.getSkipTo(),
                            question.getSkipToYes(), question.getSkipToNo());
            // The stored value may hold the literal text "null", which is treated like a missing
            // number and leaves the field empty.
            if (phoneNumberQuestionValue.getPhoneNumber() != null
                    && !phoneNumberQuestionValue.getPhoneNumber().equals("null")) {
                editText.setText(phoneNumberQuestionValue.getPhoneNumber());
            }
            // The comment box opens only for a saved comment with non-blank text; otherwise the
            // checkbox starts unchecked, whatever the layout set.
            if (phoneNumberQuestionValue.getComment() != null
                    && !phoneNumberQuestionValue.getComment().equals("null")
                    && !phoneNumberQuestionValue.getComment().trim().isEmpty()) {
                commentEt.setText(phoneNumberQuestionValue.getComment());
                commentCheckbox.setChecked(true);
                commentEt.setVisibility(View.VISIBLE);
            } else {
                commentCheckbox.setChecked(false);
                commentEt.setVisibility(View.GONE);
            }
        }
        // Unchecking only hides the comment; its text stays in the field but is left out of the
        // answer by prepareJsonObject.
        commentCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                commentEt.setVisibility(View.VISIBLE);
            } else {
                commentEt.setVisibility(View.GONE);
            }
        });
        setNextButtonListener();
        return view;
    }

    private void setNextButtonListener() {
        questionNextButton.setOnClickListener(view -> {
            // The button is disabled while the task runs, so repeated taps cannot start several
            // sends; each failure path below restores it.
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(0.8f);
            // A fresh single-thread executor per tap runs the work below off the UI thread, which
            // is why view updates inside it go through runOnUiThread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                String value = question.getValue();
                boolean required = question.isRequired();
                // Not null check
                if (editText != null) {
                    try {
                        // Stop on an empty or invalid phone number
                        if (editText.getText().toString().isEmpty() || !isValidPhoneNumber()) {
                            showIncorrectPhoneNumber();
                            return;
                        }
                        prepareJsonObject(value, required);
                    } catch (NumberParseException e) {
                        // Text that cannot be parsed is refused like an invalid number.
                        Timber.e(e);
                        showIncorrectPhoneNumber();
                        return;
                    } catch (JSONException e) {
                        Timber.e(e);
                        getActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            questionNextButton.setEnabled(true);
                            questionNextButton.setAlpha(1f);
                        });
                        return;
                    }
                }
                // Not reached after a JSON exception; without editText, jsonObject holds
                // whatever the last successful preparation left, starting as an empty object.
                if (questionActionListener != null) {
                    // Go to the next question
                    questionActionListener.onNextClick();
                    // On success the progress bar and the still-disabled button are handed to the
                    // listener, which is called from the background thread after onNextClick.
                    questionActionListener.onSendQuestionnaire(jsonObject, question,
                            progressBar, questionNextButton);
                }
            });
            // shutdown lets the task finish in the background without blocking the click handler.
            executor.shutdown();
        });
    }

    private void prepareJsonObject(String value, boolean required) throws JSONException {
        // Starts from the question's stored JSON so that other keys survive, then overwrites only
        // value and required. A value that is not JSON object text throws JSONException, which the
        // caller catches.
        jsonObject = new JSONObject(value);
        // Prepare object to give to value key
        JSONObject valueJsonObject = new JSONObject();
        if (!editText.getText().toString().trim().equals("")) {
            // Example: a UK national number written with a leading 0 is stored as +44 followed by
            // its digits without that 0.
            valueJsonObject.put("phoneNumber", formattedPhoneNumber);
        } else {
            valueJsonObject.put("phoneNumber", JSONObject.NULL);
        }
        // A comment is kept only when the box is checked and the field is not empty. The emptiness
        // test uses the untrimmed text, so a comment of only spaces is stored as an empty string
        // rather than null.
        if (commentCheckbox.isChecked() && commentEt.getText() != null && !commentEt.getText().toString().isEmpty()) {
            valueJsonObject.put("comment", commentEt.getText().toString().trim());
        } else {
            valueJsonObject.put("comment", JSONObject.NULL);
        }
        jsonObject.put("value", valueJsonObject);
        jsonObject.put("required", required);
    }

    /**
     * Posts to the UI thread because it is called from the executor task; it re-enables the button
     * and puts an error on the number field.
     */
    private void showIncorrectPhoneNumber() {
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            questionNextButton.setEnabled(true);
            questionNextButton.setAlpha(1f);
            editText.setError("Incorrect phone number");
        });
    }

    private boolean isValidPhoneNumber() throws NumberParseException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Region GB applies to numbers written without a leading + and country code. Text that
        // cannot be read as a number throws NumberParseException instead of returning false.
        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(
                editText.getText().toString().trim(), "GB");
        // Text that parses but does not fit a known number range for its region returns false and
        // leaves formattedPhoneNumber unchanged.
        boolean isValid = phoneUtil.isValidNumber(phoneNumber);
        if (!isValid) {
            return false;
        }
        formattedPhoneNumber = phoneUtil.format(phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.E164);
        return true;
    }
}
