/*
 * Shows a question answered by a single text field holding a NIN, keeps the typed text in upper
 * case, and sends it once isNINValid accepts it. Setup mirrors MultiSelectFreeTextFragment: the
 * Question comes from the arguments or a constructor, and edits are allowed only when the host
 * QuestionnaireActivityNew permits them. The saved text is shown unless it is null or the string
 * "null". On a valid click, the text is wrapped in a new object under "value" on a background
 * thread. That object is then passed, with the question, to the QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.FreetextQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NINFragment extends Fragment {

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.questionnaire_nin_et)
    EditText editText;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    private Question question;
    /**
     * Replaced by the host context in onAttach, which throws if the host does not implement
     * QuestionActionListener.
     */
    private QuestionActionListener questionActionListener;
    /**
     * The answer sent on each click. It starts empty and keeps its old contents if the stored
     * value cannot be parsed.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Used by newInstance and when the system recreates the fragment; question then comes from the
     * arguments.
     */
    public NINFragment() {
    }

    public NINFragment(Question question) {
        this.question = question;
    }

    public NINFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question Question to display in this fragment
     * @return A new instance of fragment NINFragment.
     */
    public static NINFragment newInstance(Question question) {
        NINFragment fragment = new NINFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Whenever arguments exist, this overrides a question given to a constructor.
            question = (Question) getArguments().getSerializable("QUESTION");

        }
        Log.d("NIN Fragment", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.question_nin, container, false);
        // Fills the bound fields; they are null before this runs.
        ButterKnife.bind(this, view);

        String questionText = question.getQuestion();

        TextView questionTextView = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(questionTextView, questionText);

        //Set the required text
        TextView requiredTV = view.findViewById(R.id.questionnaire_required_text);
        requiredTV.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTV.setText(R.string.summary_required_text);
        } else {
            requiredTV.setText(R.string.summary_optional_text);
        }

        //Enable or disable the views depending on whether they are
        //allowed to change it or not
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // Requires the host to be a QuestionnaireActivityNew. When edits are not allowed, the next
        // button is hidden, so the click handler cannot run.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            // Rename the next button if it is the last question.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        if (question != null) {
            FreetextQuestionValue value = new FreetextQuestionValue(question.getValue(),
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
            // Both a missing value and the literal string "null" leave the field empty.
            if (value.getTextValue() != null && !value.getTextValue().equals("null")) {
                editText.setText(value.getTextValue());
            }

        }
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable et) {
                String s = et.toString();
                // setText re-enters afterTextChanged, but the second pass finds the text already
                // in upper case and stops, so there is no loop. The cursor is moved to the end
                // because setText resets it. For example, typing "ab" turns into "AB" with the
                // cursor after the B.
                if (!s.equals(s.toUpperCase())) {
                    s = s.toUpperCase();
                    editText.setText(s);
                    editText.setSelection(editText.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        questionNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An invalid entry only shows an error on the field; nothing is sent and the
                // button stays enabled.
                if (!isNINValid(editText.getText().toString())) {
                    editText.setError("The NIN number is invalid");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled and dimmed so that a second press cannot start another send.
                    questionNextButton.setEnabled(false);
                    questionNextButton.setAlpha(0.8F);
                    ExecutorService executorService = Executors.newSingleThreadExecutor();

                    executorService.execute(() -> {

                        String questionValue = question.getValue();
                        boolean required = question.isRequired();
                        if (editText != null) {
                            try {
                                // Any "value" already in the stored JSON is replaced by a new
                                // object that holds only the text.
                                jsonObject = new JSONObject(questionValue);
                                JSONObject freetextJSON = new JSONObject();
                                // Text that is blank after trimming is stored as JSON null;
                                // otherwise the text is stored exactly as typed.
                                if (!editText.getText().toString().trim().equals("")) {
                                    freetextJSON.put("text", editText.getText().toString());
                                } else {
                                    freetextJSON.put("text", JSONObject.NULL);
                                }
                                jsonObject.put("value", freetextJSON);
                                jsonObject.put("required", required);
                            } catch (JSONException exception) {
                                Timber.e(exception);
                            }
                        }
                        // onNextClick runs before onSendQuestionnaire on the executor's thread.
                        // The button and progress bar go to the listener along with the answer.
                        if (questionActionListener != null) {
                            questionActionListener.onNextClick();
                            questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                        }

                    });

                    // Lets the submitted task finish, then ends the executor's thread.
                    executorService.shutdown();
                }

            }
        });


        return view;
    }

    /**
     * The whole string must match. It starts with two upper-case letters from restricted sets, and
     * lookaheads reject the pairs BG, GB, NK, KN, TN, NT and ZZ. Then come six digits, each of
     * which may have whitespace around it. Last comes one letter from A to D or a single
     * whitespace character. "AB123456C" and "AB 12 34 56 C" pass. "GB123456A" fails on the prefix,
     * and "AB123456" fails because the final character is missing.
     */
    public boolean isNINValid(String NIN) {
        String regex = "^(?!BG)(?!GB)(?!NK)(?!KN)(?!TN)(?!NT)(?!ZZ)(?:[A-CEGHJ-PR-TW-Z][A-CEGHJ-NPR-TW-Z])(?:\\s*\\d\\s*){6}([A-D]|\\s)$";
        return NIN.matches(regex);
    }
}
