/*
 * Shows one questionnaire question that pairs a segmented radio choice with a date picker, and
 * sends the updated answer when the next button is tapped. The Question arrives through a
 * constructor or the "QUESTION" argument. onCreateView reads the question's JSON value to fill the
 * segments and the picker, and the host activity decides whether input is enabled and what the
 * button says. On a tap, a worker thread copies the stored JSON, marks the chosen segment, writes
 * or clears the date, and hands the result and the skip-to targets of the old and new choices to
 * the QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.CombinedTypeQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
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

public class RadioDateFragment extends Fragment {

    /**
     * Set by a constructor or by onAttach; it is checked for null before each call from the worker
     * thread.
     */
    private QuestionActionListener questionActionListener;
    private View view;
    /**
     * Holds the answer being built on the worker thread; each tap replaces it with a fresh parse
     * of the question value and then passes it to onSendQuestionnaire.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Supplies the text, required flag, stored JSON value and id for the whole screen; it must be
     * set before onCreateView runs, because it is used there without a null check.
     */
    private Question question;

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.questionnaire_question)
    TextView questionTextView;

    @BindView(R.id.datePicker)
    DatePicker datePicker;
    @BindView(R.id.question_radio_date_selector)
    SegmentedControl<String> questionRadioDateSegmentedControl;

    /**
     * Shown when a send starts and handed to onSendQuestionnaire together with the next button.
     */
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    public RadioDateFragment() {
        // Required empty public constructor
    }

    public RadioDateFragment(Question question) {
        this.question = question;
    }

    /**
     * onAttach replaces any listener passed here with the host context, which must implement
     * QuestionActionListener.
     */
    public RadioDateFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores the question in the fragment arguments under "QUESTION" so onCreate can read it back
     * when the fragment is built with the no-argument constructor.
     */
    public static RadioDateFragment newInstance(Question question) {
        RadioDateFragment fragment = new RadioDateFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, their question overrides any question set through a constructor.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");

        }
        Log.d("FREETEXT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.question_radio_date, container, false);
        ButterKnife.bind(this, view);
        String setTextQuestionString = question.getQuestion();
        QuestionnaireUtils.setQuestionTextView(questionTextView, setTextQuestionString);
        TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
        requiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTextView.setText(R.string.summary_required_text);
        } else {
            requiredTextView.setText(R.string.summary_optional_text);
        }
        // The cast assumes the host is QuestionnaireActivityNew; any other host type makes it
        // throw ClassCastException.
        QuestionnaireActivityNew activity =
                (QuestionnaireActivityNew) getActivity();
        boolean questionnaireEnabled = activity.isQuestionnaireEnabled();
        // When the questionnaire is disabled, every view in the layout is disabled and the next
        // button is hidden, so the answer is shown but cannot be sent from here.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, questionnaireEnabled);
        if (questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // This wrapper is used here only for getJsonValue, the JSON text that the segments and the
        // date are read from.
        CombinedTypeQuestionValue questionValue = new CombinedTypeQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());
        questionRadioDateSegmentedControl.removeAllSegments();
        // Stays 0 when there is no "radio" entry or the JSON fails to parse, which leaves the date
        // picker visible.
        int selectedSegment = 0;
        JSONObject questionValueJsonObject;
        try {
            questionValueJsonObject = new JSONObject(questionValue.getJsonValue());
            if (questionValueJsonObject.has("value")) {
                JSONObject valueValueJsonObject = questionValueJsonObject.getJSONObject("value");

                if (valueValueJsonObject.has("radio")) {
                    JSONObject radioChoicesJsonObject = valueValueJsonObject.getJSONObject("radio");
                    // The index returned here is the initially selected segment and decides below
                    // whether the picker shows.
                    selectedSegment = QuestionnaireUtils.setRadioValues(radioChoicesJsonObject, questionRadioDateSegmentedControl);
                }
                if (valueValueJsonObject.has("date")) {
                    JSONObject dateValueJsonObject = valueValueJsonObject.getJSONObject("date");
                    // The click handler stores JSONObject.NULL here when a later segment is
                    // chosen, and getString reads that back as the text "null".
                    String dateProperty = dateValueJsonObject.getString("date");


                    Calendar calendar = Calendar.getInstance();
                    Date newDate = new Date();
                    // Fall back to today when no date has been stored yet
                    if (dateProperty != null && !dateProperty.equals("null")) {
                        newDate = DateUtils.fromISO8601UTC(dateProperty);
                    }
                    calendar.setTime(newDate);

                    // Calendar months are zero-based, which is what updateDate expects; a stored
                    // date in March gives month 2.
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    datePicker.updateDate(year, month, day);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // The date picker belongs to the first segment only
        if (selectedSegment == 0) {
            datePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.GONE);
        }

        // Keeps the picker in step with later taps: only position 0 shows it, and any other
        // position hides it.
        questionRadioDateSegmentedControl.addOnSegmentClickListener(item -> {
            if (item.getAbsolutePosition() == 0) {
                datePicker.setVisibility(View.VISIBLE);
            } else {
                datePicker.setVisibility(View.GONE);
            }
        });

        if (!questionnaireEnabled) {
            // Returning false refuses every selection request, so the segments cannot be changed
            // while the questionnaire is disabled.
            questionRadioDateSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
        }
        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress bar and the disabled button are set on the UI thread before the
                // work starts; both views are later passed to onSendQuestionnaire.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(.8f);
                boolean required;
                String value;
                // Each tap starts from the question's stored JSON, so the sent answer is that
                // value with its selection flags, date and required flag updated.
                String previousQuestionValue = question.getValue();
                required = question.isRequired();
                value = previousQuestionValue;
                // The JSON is built and onSendQuestionnaire is called on a worker thread; onClick
                // does not wait for it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    try {
                        // If the stored value does not parse, the catch below runs and jsonObject
                        // keeps whatever it held before, an empty object at first.
                        jsonObject = new JSONObject(value);
                        // Index of the segment chosen now; it stays 0 if no choice index equals
                        // the control's last selected position, and that makes the date branch
                        // below run.
                        int selected = 0;
                        String previousQuestionIdForRuleset = null;
                        String questionIdForRuleset = null;
                        if (jsonObject.has("value")) {
                            JSONObject valueJsonObject = jsonObject.getJSONObject("value");
                            if (valueJsonObject.has("radio")
                                    && valueJsonObject.getJSONObject("radio").has("choices")) {
                                JSONObject radioObject = valueJsonObject.getJSONObject("radio");
                                JSONArray choicesArray = radioObject.getJSONArray("choices");

                                // Worked case: flags [0,1,0] with position 2 chosen give the
                                // previous skipTo from index 1, the new skipTo from index 2, and
                                // flags [0,0,1].
                                for (int i = 0; i < choicesArray.length(); i++) {
                                    // The old flag is read before the same entry is overwritten
                                    // below; if several entries are flagged, the last one's skipTo
                                    // wins.
                                    if (choicesArray.getJSONObject(i).getInt("selected") == 1) {
                                        if (choicesArray.getJSONObject(i).has("skipTo")) {
                                            previousQuestionIdForRuleset = choicesArray.getJSONObject(i).getString("skipTo");
                                        }
                                    }
                                    if (i == questionRadioDateSegmentedControl.getLastSelectedAbsolutePosition()) {
                                        selected = i;
                                        // This path reaches the same choice object as
                                        // choicesArray, so the write updates the array being
                                        // iterated.
                                        jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                        if (choicesArray.getJSONObject(i).has("skipTo")) {
                                            questionIdForRuleset = choicesArray.getJSONObject(i).getString("skipTo");
                                        }
                                    } else {
                                        jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                    }

                                }
                            }
                            // Choosing any segment after the first clears the stored date to JSON
                            // null; the first segment keeps a date taken from the picker.
                            if (selected > 0) {
                                if (valueJsonObject.has("date")) {
                                    JSONObject datValuObj = valueJsonObject.getJSONObject("date");
                                    datValuObj.put("date", JSONObject.NULL);
                                }
                            } else {
                                if (datePicker != null) {
                                    int day = datePicker.getDayOfMonth();
                                    int month = datePicker.getMonth();
                                    int year = datePicker.getYear();
                                    Calendar calendar = Calendar.getInstance();
                                    // Only year, month and day are set, so the time of day stays
                                    // the current one from getInstance.
                                    calendar.set(year, month, day);
                                    Date date = calendar.getTime();
                                    if (valueJsonObject.has("date")) {
                                        JSONObject dateValuObj = valueJsonObject.getJSONObject("date");
                                        dateValuObj.put("date", DateUtils.toISO8601UTC(date));
                                    } else {
                                        // With no date entry, the date is added to the existing
                                        // "value", so any radio data under it is kept.
                                        JSONObject newInnerValueJson = new JSONObject();
                                        newInnerValueJson.put("date", DateUtils.toISO8601UTC(date));
                                        valueJsonObject.put("date", newInnerValueJson);
                                    }
                                }
                            }
                        }
                        // Added at the top level from the question, whatever the stored JSON held.
                        jsonObject.put("required", required);
                        if (questionActionListener != null) {
                            // Called before sending, with null for a target when the matching
                            // choice has no skipTo or no choice was flagged.
                            questionActionListener.onCheckRadioRule(question, previousQuestionIdForRuleset, questionIdForRuleset);
                        }

                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                    // This call sits outside the try, so the answer is sent even after a
                    // JSONException, with jsonObject as last assigned; the rule check above is
                    // skipped in that case.
                    if (questionActionListener != null) {
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // shutdown lets the queued task finish and then ends the thread; the executor
                // accepts no further tasks.
                executor.shutdown();
            }
        });


        return view;
    }
}
