/*
 * Shows a multiple-choice question as a checkable list and, on the next button, sends which
 * options are ticked to the hosting listener. onCreateView builds the rows from
 * MultiSelectQuestionValue's options and restores their selected states. On click, a one-shot
 * worker thread marks each entry of the stored value's "choices" array with selected 1 or 0,
 * matching list position to array index. It then calls onNextClick and onSendQuestionnaire. The
 * mapping relies on list rows and the "choices" array sharing the same order.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.MultiSelectQuestionValue;
import app.evrinor.incase.apimodel.Updates.QuestionValueOption;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.ListViewUtils;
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

import timber.log.Timber;

public class MultiSelectFragment extends Fragment {

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.multi_selection_options_layout2)
    ListView multiSelectList;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;


    private Question question;
    /**
     * Each click replaces this with a new parse. If parsing throws, the previous object (empty at
     * first) is sent.
     */
    private JSONObject jsonObject = new JSONObject();
    private View view;

    private QuestionActionListener questionActionListener;

    public MultiSelectFragment() {
        // Required empty public constructor
    }

    public MultiSelectFragment(Question question) {
        this.question = question;

    }

    public MultiSelectFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores the question under "QUESTION" for onCreate to read back when the fragment is
     * recreated.
     */
    public static MultiSelectFragment newInstance(Question question) {

        MultiSelectFragment fragment = new MultiSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a QuestionActionListener fails at attach time.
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

            // The button is disabled before the work starts, so taps cannot queue more sends.
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(.8f);

            // A one-shot executor per click. shutdown lets the queued task finish, then ends the
            // thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {

                String value = question.getValue();
                boolean required = question.isRequired();
                // Checked positions are read at click time. A position that was never checked
                // reads as false.
                SparseBooleanArray itemPos = multiSelectList.getCheckedItemPositions();

                try {
                    jsonObject = new JSONObject(value);

                    // Without a "value" object or a "choices" array, the stored value is sent
                    // unchanged apart from required.
                    if (jsonObject.has("value")) {
                        if (jsonObject.getJSONObject("value").has("choices")) {

                            JSONArray choicesArray = jsonObject.getJSONObject("value").getJSONArray("choices");

                            // With three choices and rows 0 and 2 ticked, the array becomes
                            // selected 1, 0, 1. List rows past the array's length are ignored.
                            for (int i = 0; i < choicesArray.length(); i++) {
                                if (itemPos.get(i)) {
                                    jsonObject.getJSONObject("value").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                } else {
                                    jsonObject.getJSONObject("value").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                }
                            }
                        }
                    }

                    jsonObject.put("required", required);

                } catch (JSONException e) {
                    // Logged only. The listener is still called with jsonObject as it stands.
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
        view = inflater.inflate(R.layout.question_multi_select, container, false);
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

        MultiSelectQuestionValue multiSelectQuestionValue = new MultiSelectQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(),
                question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(),
                question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());
        List<QuestionValueOption> options = multiSelectQuestionValue.getOptions();

        // Populate ListView
        List<String> values = new ArrayList<>();

        // Row labels are the option names, in option order, so row i stands for option i.
        for (int i = 0; i < options.size(); i++) {
            values.add(options.get(i).name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                R.layout.multiple_choice_item, values);
        // Set before setItemChecked below, since a ListView with no choice mode tracks no checked
        // rows.
        multiSelectList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        multiSelectList.setAdapter(adapter);
        ListViewUtils.justifyListViewHeightBasedOnChildren(multiSelectList);

        // Restores saved selections. Row i takes option i's selected flag.
        for (int i = 0; i < options.size(); i++) {
            multiSelectList.setItemChecked(i, options.get(i).selected);
        }

        questionNextButton.setOnClickListener(onQuestionNextClick);

        return view;
    }

}
