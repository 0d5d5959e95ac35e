/*
 * Shows a money question with one amount field and, on the next button, sends the entered amount
 * to the hosting listener as a JSON answer. onCreateView binds the views, puts back any saved
 * amount, and sets the button from the host activity's state. The click handler works on a
 * one-shot worker thread. It builds {"value":{"amount":…,"currency":"GBP"},"required":…} from the
 * question's stored value, then calls onNextClick and onSendQuestionnaire.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.MoneyQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.NumberUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MoneyFragment extends Fragment {

    @BindView(R.id.question_money_et)
    EditText moneyEditText;
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;


    private Question question;
    /**
     * Each click replaces this with a new parse. If moneyEditText is null or parsing throws, the
     * previous object (empty at first) is what gets sent.
     */
    private JSONObject jsonObject = new JSONObject();
    private View view;

    private QuestionActionListener questionActionListener;

    public MoneyFragment() {
        // Required empty public constructor
    }

    public MoneyFragment(Question question) {
        this.question = question;

    }

    public MoneyFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Keeps the question under "QUESTION" so onCreate can restore it after the fragment is
     * recreated without constructor arguments.
     */
    public static MoneyFragment newInstance(Question question) {

        MoneyFragment fragment = new MoneyFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that is not a QuestionActionListener fails at once.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("MONEY", "CREATE");
    }

    /**
     * Listeners
     */

    // Next button
    private OnClickListener onQuestionNextClick = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // The button is disabled before the background work starts, so repeated taps cannot
            // queue further sends.
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(.8f);

            // A one-shot executor per click. shutdown still lets the queued task finish.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {

                String value = question.getValue();
                boolean required = question.isRequired();

                // The field is null until ButterKnife binds it. In that case no answer is built.
                if (moneyEditText != null) {
                    try {

                        jsonObject = new JSONObject(value);
                        JSONObject amountValue = new JSONObject();

                        // Text that is empty or that NumberUtils.isNumeric rejects is sent as JSON
                        // null rather than failing. Accepted text such as "12.50" is stored as the
                        // double 12.5.
                        if (moneyEditText.getText().toString().isEmpty() || !NumberUtils.isNumeric(moneyEditText.getText().toString())) {
                            amountValue.put("amount", JSONObject.NULL);
                        } else {
                            amountValue.put("amount", Double.valueOf(moneyEditText.getText().toString()));
                        }

                        // The currency is fixed, and the whole value object is replaced, so any
                        // fields stored there before are dropped.
                        amountValue.put("currency", "GBP");

                        jsonObject.put("value", amountValue);
                        jsonObject.put("required", required);

                    } catch (JSONException e) {
                        // Logged only. The listener still receives jsonObject as it stands.
                        Timber.e(e);
                    }
                }

                if(questionActionListener != null) {
                    questionActionListener.onNextClick();
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }

            });

            executorService.shutdown();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_money, container, false);
        ButterKnife.bind(this, view);

        TextView questionTV = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(questionTV, question.getQuestion());

        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        requiredTextView.setVisibility(View.VISIBLE);

        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }

        // Enable or disable views based on questionnaire completed status
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // getActivity() must be a QuestionnaireActivityNew. When it reports the questionnaire as
        // not enabled, the next button is hidden.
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

        MoneyQuestionValue moneyQuestionValue = new MoneyQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(),
                question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(),
                question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // A saved amount is put back into the field. When getAmount returns null, the field keeps
        // its layout default.
        if (moneyQuestionValue.getAmount() != null) {
            moneyEditText.setText(String.valueOf(moneyQuestionValue.getAmount()));
        }

        questionNextButton.setOnClickListener(onQuestionNextClick);

        return view;
    }

}
