/*
 * Shows an information-only question and, when the next button is pressed, records that it was
 * read and hands the answer to the hosting listener. onCreateView binds the views, fills in the
 * question and information text, and sets the button from the host activity's state. The click
 * handler builds a JSON answer from the question's stored value on a one-shot worker thread. It
 * then calls onNextClick and onSendQuestionnaire, passing the progress bar and button along.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InformationFragment extends Fragment {

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;


    private Question question;
    /**
     * Each click replaces this with a fresh parse of the question's value. If parsing throws, it
     * keeps what it held before (an empty object at first), and that is what gets sent.
     */
    private JSONObject jsonObject = new JSONObject();
    private View view;

    /**
     * Set by onAttach from the host context, or by the two-argument constructor. The click handler
     * skips notifying when it is null.
     */
    private QuestionActionListener questionActionListener;

    public InformationFragment() {
        // Required empty public constructor
    }

    public InformationFragment(Question question) {
        this.question = question;

    }

    public InformationFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores the question under the "QUESTION" key because a fragment recreated through the
     * no-argument constructor keeps its arguments. onCreate reads the question back from there.
     */
    public static InformationFragment newInstance(Question question) {

        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement QuestionActionListener fails at attach time.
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

            // Shows progress and disables the button before the work starts, so a second tap
            // cannot start another send. Both views are handed to the listener afterwards.
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(.8f);

            // A new single-thread executor is made per click. shutdown below still runs the queued
            // task, then ends the thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {

                String value = question.getValue();
                boolean required = question.isRequired();
                try {
                    jsonObject = new JSONObject(value);

                    // With an existing "value" object, the information text is written back
                    // unchanged and read_at is added from DateUtils.toISO8601UTC for the current
                    // time. For example, {"value":{"information":"Hi"}} becomes
                    // {"value":{"information":"Hi","read_at":"…"},"required":true}.
                    if (jsonObject.has("value")) {

                        JSONObject informationValue = jsonObject.getJSONObject("value");

                        if (informationValue.has("information")) {
                            jsonObject.getJSONObject("value").put("information", informationValue.getString("information"));
                        }

                        String readAtISODate = DateUtils.toISO8601UTC(new Date());
                        jsonObject.getJSONObject("value").put("read_at", readAtISODate);

                    } else {
                        // Without a "value" key, an empty information value is created and no
                        // read_at is recorded.
                        JSONObject emptyValue = new JSONObject();
                        emptyValue.put("information", "");
                        jsonObject.put("value", emptyValue);
                    }

                    jsonObject.put("required", required);

                } catch (JSONException e) {
                    // A parse or put failure is only logged. The listener below is still called
                    // with whatever jsonObject holds.
                    Timber.e(e);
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
        view = inflater.inflate(R.layout.question_information, container, false);
        // Must run before questionNextButton or progressBar are used, since they stay null until
        // bound.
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
        // getActivity() must be a QuestionnaireActivityNew or the cast throws. When the host
        // reports the questionnaire as not enabled, the next button is hidden so no answer can be
        // sent.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // On the last question the button reads as finish instead of next.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        QuestionValue questionValue = new QuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(),
                question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(),
                question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        TextView informationTextView = view.findViewById(R.id.question_information_text);
        try {
            JSONObject jsonObject = new JSONObject(questionValue.getJsonValue());

            // The information text is filled only when the parsed value has a "value" object. A
            // parse failure is logged and leaves the text view as inflated.
            if (jsonObject.has("value")){
                QuestionnaireUtils.setInformationValue(jsonObject.getJSONObject("value"), informationTextView);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        questionNextButton.setOnClickListener(onQuestionNextClick);

        return view;
    }

}
