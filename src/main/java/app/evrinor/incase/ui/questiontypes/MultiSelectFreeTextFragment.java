/*
 * Shows one questionnaire question that pairs a checkable list of choices with a free-text box,
 * and sends the answer when the next button is pressed. The Question arrives through the arguments
 * or a constructor. onCreateView fills in the question text, the required label, and the saved
 * selections and text, and enables the views only when the hosting QuestionnaireActivityNew allows
 * edits. A click re-reads the question's stored JSON value and, on a background thread, writes
 * each choice's selected flag and the free text into it. The result goes to the
 * QuestionActionListener, which onAttach requires the host context to be.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.ListViewUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MultiSelectFreeTextFragment extends Fragment {

    /**
     * Filled by ButterKnife.bind in onCreateView. The list's checked positions are read as indexes
     * into the stored choices array, so list position i has to correspond to choices[i].
     */
    @BindView(R.id.question_multi_free_text_list_view)
    ListView questionMultiSelectFreeTextSelectList;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.questionnaire_question)
    TextView questionTextView;

    @BindView(R.id.question_multi_free_text_et)
    EditText multiSelectFreeTextEditText;
    /**
     * Made visible while an answer is being sent, and handed to the listener together with the
     * next button.
     */
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    private View view;
    private Question question;
    /**
     * Set by the two-argument constructor or by onAttach. onAttach replaces it with the host
     * context and throws if the host is not a QuestionActionListener.
     */
    private QuestionActionListener questionActionListener;
    /**
     * Holds the answer built by the most recent click and is what gets sent. It starts as an empty
     * object and keeps its previous contents when the stored value cannot be parsed.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Used by newInstance and by the system when it recreates the fragment; in that case question
     * comes from the arguments.
     */
    public MultiSelectFreeTextFragment() {
        // Required empty public constructor
    }

    /**
     * A question set here is not stored in the arguments, so it is not restored if the system
     * recreates the fragment.
     */
    public MultiSelectFreeTextFragment(Question question) {
        this.question = question;
    }

    public MultiSelectFreeTextFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question Question to display in this fragment
     * @return A new instance of fragment MultiSelectFreeTextFragment.
     */
    public static MultiSelectFreeTextFragment newInstance(Question question) {
        MultiSelectFreeTextFragment fragment = new MultiSelectFreeTextFragment();
        Bundle args = new Bundle();
        // Stored under the same QUESTION key that onCreate reads back.
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement the listener; otherwise attaching fails with a
        // RuntimeException.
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
            // Whenever arguments are present, this replaces any question given to a constructor.
            question = (Question) getArguments().getSerializable("QUESTION");

        }

        Log.d("FREETEXT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_multiselect_freetext, container, false);
        // Fills the @BindView fields from the inflated layout; they are null until this runs.
        ButterKnife.bind(this, view);

        final String questionText = question.getQuestion();

        QuestionnaireUtils.setQuestionTextView(questionTextView, questionText);

        //Set the required text
        TextView requiredTV = view.findViewById(R.id.questionnaire_required_text);
        // The label is always visible; only its text switches between required and optional.
        requiredTV.setVisibility(View.VISIBLE);
        if(question.isRequired()){
            requiredTV.setText(R.string.summary_required_text);
        } else {
            requiredTV.setText(R.string.summary_optional_text);
        }

        //Enable or disable the views depending on whether they are
        //allowed to change it or not
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // The cast requires the host to be a QuestionnaireActivityNew. The whole view tree is
        // enabled or disabled together, and when disabled the next button is hidden, so no answer
        // can be sent.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            // Rename the next button if it is the last question.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                // Labelled finish when the host reports this question as the last one.
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Wraps the question's fields so that the saved answer can be read back through
        // getJsonValue.
        QuestionValue question_info = new QuestionValue(question.getValue(),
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
        // Get the value for this question so that it can be displayed,
        // if the information exists and is able to be converted to the
        // correct format.
        try {
            // This is a local object, separate from the field that clicks fill. Saved choices are
            // applied to the list first, then the text if the value has a freetext entry. A
            // malformed value is only logged, and the views are left as inflated.
            JSONObject jsonObject = new JSONObject(question_info.getJsonValue());
            if (jsonObject.has("value")) {
                JSONObject valueJSON = jsonObject.getJSONObject("value");
                QuestionnaireUtils.setMultiSelectValues(getActivity().getApplicationContext(), valueJSON,
                                    questionMultiSelectFreeTextSelectList);
                if (valueJSON.has("freetext")) {
                    JSONObject freetextJSON = valueJSON.getJSONObject("freetext");
                    QuestionnaireUtils.setFreeTextValue(freetextJSON, multiSelectFreeTextEditText);

                }
            }
        } catch (JSONException exception) {
            Timber.e(exception);
        }
        // Runs after the saved checked states are applied, whether or not parsing succeeded.
        ListViewUtils.justifyListViewHeightBasedOnChildren(questionMultiSelectFreeTextSelectList);
        questionNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button is disabled and dimmed before the work starts, so a second press
                // cannot queue another send while this one runs.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8F);
                // Each click gets a fresh single-thread executor, so the JSON is built off the
                // main thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                executorService.execute(() -> {
                    String questionValue = question.getValue();
                    boolean required = question.isRequired();
                    // Stays null when the list is not bound. In that case no JSON is built and the
                    // field's previous answer is sent.
                    SparseBooleanArray multiselectList = null;
                    if (questionMultiSelectFreeTextSelectList != null) {
                        multiselectList = questionMultiSelectFreeTextSelectList.getCheckedItemPositions();
                    }
                    if (multiselectList != null) {
                        try {
                            // The stored value is parsed again on every click, so each answer
                            // starts from the question's saved value rather than from an earlier
                            // click's edits.
                            jsonObject = new JSONObject(questionValue);
                            if (jsonObject.has("value")) {
                                JSONObject valueJSON = jsonObject.getJSONObject("value");
                                if (valueJSON.has("multiselect")) {
                                    // Choices are updated only when the value has a multiselect
                                    // object that contains a choices array.
                                    if (valueJSON.getJSONObject("multiselect").has("choices")) {
                                        JSONObject multiselectJSON = valueJSON.getJSONObject("multiselect");
                                        JSONArray choicesArray = multiselectJSON.getJSONArray("choices");
                                        for (int i = 0; i < choicesArray.length(); i++) {
                                            // SparseBooleanArray.get returns false for positions
                                            // that were never checked, so every choice gets an
                                            // explicit 0 or 1. For three choices with only
                                            // position 1 checked, the flags become 0, 1, 0. The
                                            // objects being edited belong to jsonObject, so the
                                            // changes end up in the sent answer.
                                            if (multiselectList.get(i)) {
                                                multiselectJSON.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                            } else {
                                                multiselectJSON.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                            }
                                        }

                                    }
                                }
                                if (multiSelectFreeTextEditText != null) {
                                    String multiSelcetFreeTextString = multiSelectFreeTextEditText.getText().toString();
                                    if (valueJSON.has("freetext")) {
                                        // Text that is empty after trimming is stored as JSON
                                        // null. Any other text is stored untrimmed, so " hi "
                                        // stays " hi ".
                                        if (!multiSelectFreeTextEditText.getText().toString().trim().equals("")) {
                                            valueJSON.getJSONObject("freetext").put("text",multiSelectFreeTextEditText.getText().toString());
                                        } else {
                                            valueJSON.getJSONObject("freetext").put("text", JSONObject.NULL);
                                        }
                                    } else {
                                        JSONObject freetextJSON = new JSONObject();
                                        if (!multiSelectFreeTextEditText.getText().toString().trim().equals("")) {
                                            freetextJSON.put("text",multiSelectFreeTextEditText.getText().toString());
                                        } else {
                                            freetextJSON.put("text", JSONObject.NULL);
                                        }
                                        // If the value had no "freetext" key, the free text is
                                        // added to the existing "value" object, keeping any
                                        // multiselect data that was in it.
                                        valueJSON.put("freetext",freetextJSON);
                                    }
                                }

                            }
                            // Added at the top level even when the stored value had no "value"
                            // key.
                            jsonObject.put("required", required);
                        } catch (JSONException exception) {
                            Timber.e(exception);
                        }
                    }

                    // onNextClick is called before onSendQuestionnaire, and both run on the
                    // executor's thread. When no listener was set, nothing is sent.
                    if (questionActionListener != null) {
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }

                });

                // shutdown lets the already submitted task finish and then ends the executor's
                // thread.
                executorService.shutdown();
            }
        });


        return view;
    }


}
