/*
 * Shows a bank-details question, prefilling the account number and the three-part sort code from
 * the question's stored value. When next is tapped, it builds a JSON answer on a worker thread and
 * hands it to a QuestionActionListener. The question comes from a constructor or from the QUESTION
 * argument set by newInstance and read in onCreate. onAttach then requires the host to implement
 * the listener and replaces any callback given to a constructor. The host is also cast to
 * QuestionnaireActivityNew to decide whether the inputs are enabled and how the button is
 * labelled.
 */
package app.evrinor.incase.ui.questiontypes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.BankDetailsQuestionValue;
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

public class BankFragment extends Fragment {

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_account_number_et)
    EditText accountNumber;
    @BindView(R.id.question_sort_code_1_et)
    EditText sortCode1;
    @BindView(R.id.question_sort_code_2_et)
    EditText sortCode2;
    @BindView(R.id.question_sort_code_3_et)
    EditText sortCode3;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;


    /**
     * The JSON representation of the answer, passed on when the questionnaire is sent.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Its value holds the stored answer JSON and is the base object the click handler extends.
     */
    private Question question;
    private View view;
    private QuestionActionListener questionActionListener;


    public BankFragment() {
    }

    /**
     * Sets the question directly rather than through arguments, so onCreate leaves it as is when
     * no arguments are present.
     */
    public BankFragment(Question question) {
        super();
        this.question = question;
    }

    @SuppressLint("ValidFragment")
    public BankFragment(Question question, QuestionActionListener callback) {
        super();
        this.question = question;
        this.questionActionListener = callback;
    }

    public static BankFragment newInstance(Question question) {
        BankFragment fragment = new BankFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws if the host does not implement QuestionActionListener, even when a callback was
     * passed to a constructor.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionActionListener) {
            this.questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("DATE", "CREATE");
    }

    @SuppressLint("SetTextI18n")
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_bank_details, container, false);
        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());
        TextView tv = view.findViewById(R.id.questionnaire_required_text);
        tv.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            tv.setText(R.string.summary_required_text);
        } else {
            tv.setText(R.string.summary_optional_text);
        }

        // The host must be a QuestionnaireActivityNew. When it reports the questionnaire disabled,
        // the view tree is disabled through QuestionnaireUtils and the next button is hidden.
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);

        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        BankDetailsQuestionValue value = new BankDetailsQuestionValue(question.getValue(), question.getId(),
                question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(),
                question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(),
                question.getSkipToYes(), question.getSkipToNo());

        // A stored literal text null is treated like a missing account number.
        if (value.getAccount_number() != null && !value.getAccount_number().equals("null")) {
            accountNumber.setText(value.getAccount_number());
        }

        // Splits the stored sort code into two-character fields: 123456 gives 12, 34 and 56, and
        // 12345 gives 12, 34 and 5. Shorter values throw part way through, and the exception is
        // ignored. For example, 123 fills 12 and 3 and leaves the third field unset.
        try {
            if (!value.getSort_code().equals("") && !value.getSort_code().equals("null")) {
                String part1;
                if (value.getSort_code().length() < 2) {
                    part1 = value.getSort_code().substring(0, 1);
                } else {
                    part1 = value.getSort_code().substring(0, 2);
                }
                sortCode1.setText(part1);

                String part2;
                if (value.getSort_code().length() < 4) {
                    part2 = value.getSort_code().substring(2, 3);
                } else {
                    part2 = value.getSort_code().substring(2, 4);
                }
                sortCode2.setText(part2);

                String part3;
                if (value.getSort_code().length() < 6) {
                    part3 = value.getSort_code().substring(4, 5);
                } else {
                    part3 = value.getSort_code().substring(4, 6);
                }
                sortCode3.setText(part3);
            }
        } catch (StringIndexOutOfBoundsException ignored) {
        }

        questionNextButton.setOnClickListener(v -> {

            // Disabling the button while progress shows stops further taps from starting another
            // send while the worker runs.
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(0.8f);
            // The worker builds the answer and calls the listener off the UI thread; the click
            // handler does not wait for it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                String tempQValue = question.getValue();
                boolean tempQRequired = question.isRequired();
                // The view fields are null once the binding is cleared. In that case no new answer
                // is built, and the previous jsonObject is sent.
                if (accountNumber != null && sortCode1 != null && sortCode2 != null && sortCode3 != null) {
                    String sort_code = sortCode1.getText().toString() + sortCode2.getText().toString() + sortCode3.getText().toString();
                    try {
                        // The question's existing value JSON is the base, so its other keys are
                        // kept and only value and required are replaced. With 12, 34, 56 and
                        // account 12345678, value becomes
                        // {"sort_code":"123456","account_number":"12345678"}, and a blank field is
                        // stored as JSON null.
                        jsonObject = new JSONObject(tempQValue);
                        JSONObject value1 = new JSONObject();
                        if (!sort_code.trim().equals("")) {
                            value1.put("sort_code", sort_code);
                        } else {
                            value1.put("sort_code", JSONObject.NULL);
                        }
                        if (!accountNumber.getText().toString().trim().equals("")) {
                            value1.put("account_number", accountNumber.getText().toString());
                        } else {
                            value1.put("account_number", JSONObject.NULL);
                        }
                        jsonObject.put("value", value1);
                        jsonObject.put("required", tempQRequired);

                    } catch (JSONException e) {
                        // On a parse failure jsonObject keeps its previous contents, and the
                        // listener is still called.
                        Timber.e(e);
                    }
                }

                if (null != questionActionListener) {
                    // onNextClick runs before onSendQuestionnaire, both on the worker thread. The
                    // progress bar and button are passed on to the listener.
                    questionActionListener.onNextClick();
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            });

            // shutdown does not cancel the queued task; it runs to the end, and the executor's
            // thread then exits.
            executor.shutdown();
        });

        return view;
    }
}
