/*
 * Shows a single-choice questionnaire question as a segmented control and sends the chosen option
 * when the next button is tapped. The Question comes from a constructor or the "QUESTION"
 * argument. onCreateView builds the segments from the options of the question's value, preselects
 * the flagged option, and lets the host activity enable or disable input. On a tap, a worker
 * thread copies the stored JSON and sets the selected flag on the chosen choice only. It then
 * passes the skip-to targets of the old and new choices, and after that the updated answer, to the
 * QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.QuestionValueOption;
import app.evrinor.incase.apimodel.Updates.RadioQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

public class RadioFragment extends Fragment {

    /**
     * Set by a constructor or by onAttach; it is checked for null before each call on the worker
     * thread.
     */
    private QuestionActionListener questionActionListener;
    private View view;
    /**
     * Each tap replaces this with a fresh parse of the question value, which is then sent.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Read without a null check in onCreateView, so a constructor or the arguments must set it
     * first.
     */
    private Question question;
    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.question_radio_selector)
    SegmentedControl<String> questionRadioSelector;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    public RadioFragment() {
        // Required empty public constructor
    }

    public RadioFragment(Question question) {
        this.question = question;
    }

    /**
     * onAttach replaces this listener with the host context, or throws if the host does not
     * implement the interface.
     */
    public RadioFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * The question travels in the arguments under "QUESTION" and is read back in onCreate.
     */
    public static RadioFragment newInstance(Question question) {
        RadioFragment fragment = new RadioFragment();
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
        // When arguments exist, their question overrides one given to a constructor.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("MONEY", "CREATE");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.question_radio, container, false);
        ButterKnife.bind(this, view);
        TextView questionTextView = view.findViewById(R.id.questionnaire_question);

        String questionTextString = question.getQuestion();
        QuestionnaireUtils.setQuestionTextView(questionTextView, questionTextString);
        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        requiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }
         // Assumes the host is QuestionnaireActivityNew; the cast throws otherwise.
         QuestionnaireActivityNew activity =
                (QuestionnaireActivityNew) getActivity();
        boolean questionnaireEnabled = activity.isQuestionnaireEnabled();
        // A disabled questionnaire disables every view and hides the next button, so nothing can
        // be sent from this screen.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, questionnaireEnabled);
        if (questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        }else{
            questionNextButton.setVisibility(View.GONE);
        }

        RadioQuestionValue questionValue = new RadioQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());
        List<QuestionValueOption> optionsObjList = questionValue.getOptions();
        List<String> options = new ArrayList<>();
        // -1 means no option is flagged; if several are flagged, the last one wins, so flags
        // [false, true, true] give 2.
        int selected = -1;
        for (int i = 0; i < optionsObjList.size(); i++) {
            options.add(optionsObjList.get(i).name);
            boolean selectedOption = optionsObjList.get(i).selected;
            if (selectedOption) {
                selected = i;
            }
        }

        // Clearing first makes segment positions line up with option indexes, which the click
        // handler relies on when it compares positions to choice indexes.
        questionRadioSelector.removeAllSegments();
        questionRadioSelector.addSegments(options);

        // No segment is preselected when there are no options or none is flagged.
        if (questionRadioSelector.size() > 0) {
            if (selected > -1) {
                questionRadioSelector.setSelectedSegment(selected);
            }
        }

        if (!questionnaireEnabled) {
            // Refusing every selection request keeps the answer fixed while the questionnaire is
            // disabled.
            questionRadioSelector.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
        }
        questionNextButton.setOnClickListener(clickedView -> {
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(.8f);
            boolean required;
            // Each tap starts from the stored JSON, so the sent answer is that value with new
            // selection flags and the required flag.
            String previousQuestionValue = question.getValue();
            required = question.isRequired();
            String value = previousQuestionValue;
            // The value is built and sent on a worker thread; the click handler does not wait for
            // it.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {
                try {
                    // On a parse failure the catch runs and jsonObject keeps its previous content,
                    // an empty object at first.
                    jsonObject = new JSONObject(value);
                    String previousQuestionIdForRuleset = null;
                    String questionIdForRuleset = null;
                    if (jsonObject.has("value")) {
                        JSONObject valueJsonObject = jsonObject.getJSONObject("value");
                        if (valueJsonObject.has("choices")) {
                            JSONArray choicesArray = valueJsonObject.getJSONArray("choices");
                            for (int i = 0; i < choicesArray.length(); i++) {
                                // The old flag is read before this entry's flag is rewritten
                                // below; if several entries are flagged, the last one's skipTo
                                // becomes the previous target.
                                if (choicesArray.getJSONObject(i).getInt("selected") == 1) {
                                    if (choicesArray.getJSONObject(i).has("skipTo")) {
                                        previousQuestionIdForRuleset = choicesArray.getJSONObject(i).getString("skipTo");
                                    }
                                }
                                // Example: flags [1,0,0] with position 1 chosen give the previous
                                // skipTo from index 0, the new skipTo from index 1, and flags
                                // [0,1,0]; if the position matches no index, every flag becomes 0.
                                if (i == questionRadioSelector.getLastSelectedAbsolutePosition()) {
                                    jsonObject.getJSONObject("value").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                    if (choicesArray.getJSONObject(i).has("skipTo")) {
                                        questionIdForRuleset = choicesArray.getJSONObject(i).getString("skipTo");
                                    }
                                } else {
                                    jsonObject.getJSONObject("value").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                }
                            }
                        }
                    }
                    jsonObject.put("required", required);
                    if (questionActionListener != null) {
                        // A target is null when the matching choice has no skipTo.
                        questionActionListener.onCheckRadioRule(question, previousQuestionIdForRuleset, questionIdForRuleset);
                    }

                } catch (JSONException e) {
                    Timber.e(e);
                }
                // This call runs outside the try, so the answer is sent even after a
                // JSONException, and the rule check is skipped.
                if (questionActionListener != null) {
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            });
            // shutdown lets the queued task finish and then releases the thread.
            executor.shutdown();
        });

        return view;
    }
}
