/*
 * Shows one yes/no question of a questionnaire and sends the chosen answer. onCreate restores the
 * Question from the arguments Bundle. onCreateView fills in the question text, the
 * required/optional label and the Next/Finish button using the hosting QuestionnaireActivityNew,
 * then preselects any stored answer. The yes and no layouts work as a pair, and their selected
 * state is the answer. On Next, a one-task background thread copies the question's stored JSON,
 * sets "value" and "required", and hands the result to the QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.BooleanQuestionValue;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class BooleanFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.questionnaire_boolean_button_yes)
    LinearLayout booleanButtonYes;
    @BindView(R.id.questionnaire_boolean_button_no)
    LinearLayout booleanButtonNo;

    private String mParam1;
    private String mParam2;

    /**
     * Holds the built answer. Each Next click replaces it before it is handed to the listener.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Set by the question constructors and again by onCreate from the arguments. onCreateView
     * reads it without a check, so it must be set before the view is created.
     */
    private Question question;
    /**
     * Receives the rule check and the built answer. onAttach overwrites it with the host context,
     * so after attaching it is the activity even when a listener was passed to the constructor.
     */
    private QuestionActionListener questionActionListener;

    private OnFragmentInteractionListener mListener;
    /**
     * Root view kept so the Next click handler can look up the buttons and progress bar later.
     */
    private View view;

    /**
     * The question is kept in the field and in the arguments, so it is put back by onCreate when
     * the fragment is recreated from a Bundle.
     */
    public BooleanFragment(Question question) {
        this.question = question;
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        setArguments(args);
    }

    /**
     * Chains to the one-argument constructor to store the question and arguments, then keeps this
     * listener until onAttach replaces it.
     */
    public BooleanFragment(Question question, QuestionActionListener questionActionListener) {
        this(question);
        this.questionActionListener = questionActionListener;
    }

    // Required empty public constructor
    public BooleanFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given question.
     *
     * @param question The question to show.
     * @return A new instance of fragment BooleanFragment.
     */
    public static BooleanFragment newInstance(Question question) {
        // Unlike the question constructors, this leaves the question field null. It is filled only
        // when onCreate reads the arguments.
        BooleanFragment fragment = new BooleanFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every host activity must implement QuestionActionListener, otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when none were set, as with the empty constructor. In that case
        // question keeps its current value.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("BOOL", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_boolean, container, false);
        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

        //Set type (optional/required) text to textView
        TextView typeTextView = view.findViewById(R.id.questionnaire_required_text);
        typeTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            typeTextView.setText(R.string.summary_required_text);
        } else {
            typeTextView.setText(R.string.summary_optional_text);
        }

        // Casts the host to QuestionnaireActivityNew, so any other host fails here with a
        // ClassCastException. When the questionnaire is disabled, the whole view tree is disabled
        // and Next is hidden, which makes the answer read-only.
        boolean questionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, questionnaireEnabled);

        if (questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // The activity decides whether this is the last question. If so, the button reads
            // Finish instead of Next.
            if (((QuestionnaireActivityNew)getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Selecting yes clears no, and the reverse, so at most one is selected. Until either is
        // tapped neither is selected.
        booleanButtonYes.setOnClickListener(v -> {
            booleanButtonYes.setSelected(true);
            booleanButtonNo.setSelected(false);
        });

        booleanButtonNo.setOnClickListener(v -> {
            booleanButtonYes.setSelected(false);
            booleanButtonNo.setSelected(true);
        });

        if (question != null) {
            // Wraps the stored JSON value together with the question's fields so
            // BooleanQuestionValue can read back a saved answer.
            BooleanQuestionValue newBooleanValues = new BooleanQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(),  question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

            //Set boolean value if one is stored
            if (newBooleanValues.isBooleanValue() != null) {
                // A stored true selects only yes, and a stored false selects only no. A null
                // stored value leaves both unselected.
                booleanButtonYes.setSelected(newBooleanValues.isBooleanValue());
                booleanButtonNo.setSelected(!newBooleanValues.isBooleanValue());
            }
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown here and passed on with the button so the listener can end the busy state
                // once sending finishes.
                ProgressBar progressBar = view.findViewById(R.id.send_progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                //Prevent double clicks on Next-button
                questionNextButton.setEnabled(false);
                //Make the button look disabled
                questionNextButton.setAlpha(.8f);

                //Build and send the answer on a single background thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The task reads the question, looks the buttons up again through view, builds the
                // JSON and sends it, all on the executor's thread.
                executor.execute(() -> {
                    String json = question.getValue();
                    boolean required = question.isRequired();

                    LinearLayout yesButton = view.findViewById(R.id.questionnaire_boolean_button_yes);
                    LinearLayout noButton = view.findViewById(R.id.questionnaire_boolean_button_no);

                    if (yesButton != null && noButton != null) {

                        if (questionActionListener != null) {
                            // Both flags are passed, so an unanswered question is reported as
                            // false, false.
                            questionActionListener.onCheckBooleanRule(yesButton.isSelected(), noButton.isSelected());
                        }

                        try {
                            // Starting from the question's stored JSON keeps its other keys. Only
                            // value and required are overwritten.
                            jsonObject = new JSONObject(json);
                            JSONObject valueObj = new JSONObject();
                            // Yes selected gives {"is_yes": true}, no selected gives {"is_yes":
                            // false}, and neither gives {"is_yes": null}.
                            valueObj.put("is_yes", yesButton.isSelected() ? Boolean.TRUE : noButton.isSelected() ? Boolean.FALSE : JSONObject.NULL);
                            jsonObject.put("value", valueObj);
                            jsonObject.put("required", required);
                        } catch (JSONException e) {
                            // A parse or put failure is only logged, and the send below still
                            // runs.
                            Timber.e(e);
                        }
                    }
                    if (questionActionListener != null) {
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // shutdown lets the single thread end after this one task.
                executor.shutdown();
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface can be implemented to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
