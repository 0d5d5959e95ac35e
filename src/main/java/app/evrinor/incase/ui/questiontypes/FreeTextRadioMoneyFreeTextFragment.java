/*
 * Shows one questionnaire question built from four inputs: a free-text field, a radio selector, a
 * money amount and a second free-text field. The money and second text fields are visible only
 * while the first radio position is selected. onCreateView fills the inputs from the JSON string
 * in question's value and sets up the character counters, the visibility rule and the Next button.
 * On Next, a background task rebuilds that JSON from the inputs and reports the previous and new
 * radio skipTo targets through the listener. It then hands the JSON to the listener to send. The
 * listener comes from the host context in onAttach, and the host activity must be a
 * QuestionnaireActivityNew.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.NumberUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;
import app.evrinor.incase.utilities.TextViewHtmlUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

public class FreeTextRadioMoneyFreeTextFragment extends Fragment {
    private View view;
    /**
     * Read from the arguments in onCreate when present, otherwise set by a constructor;
     * onCreateView dereferences it, so it must be non-null by then.
     */
    private Question question;
    /**
     * Holds the answer built on a Next click and is reassigned from the background task. If the
     * stored value can't be parsed it keeps its prior value, which is an empty object before the
     * first click.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * May be set by a constructor, but onAttach replaces it with the host context, which must
     * implement the interface.
     */
    private QuestionActionListener questionActionListener;

    /**
     * Each counter shows how many of the 80 allowed characters remain in its text field, e.g. 80 -
     * 15 = 65.
     */
    @BindView(R.id.question_frmf_free_text_counter)
    TextView freeTextRadioMoneyFreeTextCounter;

    @BindView(R.id.question_frmf_free_text2_counter)
    TextView freeTextRadioMoneyFreeText2Counter;

    @BindView(R.id.question_free_text_radio_money_free_text_top_et)
    EditText freeTextRadioMoneyFreeTextFreeTextEt;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    /**
     * Absolute position 0 of this control is the choice that reveals the money layout and the
     * second text field.
     */
    @BindView(R.id.question_free_text_radio_money_free_text_radio_selector)
    SegmentedControl<String> questionFreeTextRadioMoneyFreeTextSegmentedControl;

    @BindView(R.id.question_free_text_radio_money_free_text_money_layout)
    LinearLayout freeTextRadioMoneyFreeTextMoneyLinearLayout;

    @BindView(R.id.question_free_text_radio_money_free_text_balance_et)
    EditText freeTextRadioMoneyFreeTextMoneyEt;

    @BindView(R.id.question_free_text_radio_money_free_text_bottom_et)
    EditText freeTextRadioMoneyFreeTextFreeText2Et;

    /**
     * Used by newInstance and by the system when it recreates the fragment; the question then
     * comes from the arguments in onCreate.
     */
    public FreeTextRadioMoneyFreeTextFragment() {
        // Required empty public constructor
    }

    /**
     * A question passed here is not stored in the arguments, so only the newInstance path restores
     * it when the system recreates the fragment.
     */
    public FreeTextRadioMoneyFreeTextFragment(Question question) {
        this.question = question;
    }

    /**
     * The listener given here is overwritten in onAttach, which runs before the views are built.
     */
    public FreeTextRadioMoneyFreeTextFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Stores question as a Serializable under "QUESTION", the key onCreate reads back.
     */
    public static FreeTextRadioMoneyFreeTextFragment newInstance(Question question) {
        FreeTextRadioMoneyFreeTextFragment fragment = new FreeTextRadioMoneyFreeTextFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that doesn't implement QuestionActionListener throws, so the
        // fragment can't run without one.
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
        // Without arguments, the question set by a constructor is kept.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("FREETEXT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_freetext_radio_money_freetext, container, false);
        ButterKnife.bind(this, view);

        TextView title = view.findViewById(R.id.questionnaire_question);
        QuestionnaireUtils.setQuestionTextView(title, question.getQuestion());
        TextView requiredTxt = view.findViewById(R.id.questionnaire_required_text);
        requiredTxt.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredTxt.setText(R.string.summary_required_text);
        } else {
            requiredTxt.setText(R.string.summary_optional_text);
        }

        // The cast throws ClassCastException if the host isn't a QuestionnaireActivityNew. When
        // the questionnaire is disabled, every input is disabled and Next is hidden, so the answer
        // can't be changed or sent from here.
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);
        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // The QuestionValue is built only to read the question's JSON value below.
        QuestionValue questionValue = new QuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Segments are cleared before setRadioValues adds them from the stored choices, so a
        // rebuilt view doesn't keep stale segments.
        questionFreeTextRadioMoneyFreeTextSegmentedControl.removeAllSegments();

        // This 80 limit must match the 80 used by the counter below, or the remaining count would
        // be wrong.
        TextViewHtmlUtils.setEditTextMaxLength(freeTextRadioMoneyFreeTextFreeText2Et, 80);

        freeTextRadioMoneyFreeTextFreeText2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from the same 80 limit, e.g. 12 typed characters give "68 characters
                // left".
                int left = 80 - s.length();
                String counterMessage = left + " characters left";
                freeTextRadioMoneyFreeText2Counter.setText(counterMessage);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextViewHtmlUtils.setEditTextMaxLength(freeTextRadioMoneyFreeTextFreeTextEt, 80);

        freeTextRadioMoneyFreeTextFreeTextEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int left = 80 - s.length();
                String counterMessage = left + " characters left";
                freeTextRadioMoneyFreeTextCounter.setText(counterMessage);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Holds the radio position restored from the stored value. It stays 0 when there is no
        // radio object or parsing fails, and 0 shows the money and second text fields.
        int idx = 0;

        // These defaults are set before the saved values are restored below, so a text change made
        // by the restore goes through the watchers registered above and replaces them.
        freeTextRadioMoneyFreeTextCounter.setText("80 characters left");
        freeTextRadioMoneyFreeText2Counter.setText("80 characters left");

        try {
            // The stored value is read as an object whose "value" object holds optional
            // "freetext", "radio", "money" and "freetext2" parts; a missing part leaves its input
            // as it is. A malformed string is logged and leaves the remaining inputs unfilled.
            JSONObject questionValueObject = new JSONObject(questionValue.getJsonValue());
            if (questionValueObject.has("value")) {
                JSONObject valueObject = questionValueObject.getJSONObject("value");

                if (valueObject.has("freetext")) {
                    JSONObject freeTextObject = valueObject.getJSONObject("freetext");
                    QuestionnaireUtils.setFreeTextValue(freeTextObject, freeTextRadioMoneyFreeTextFreeTextEt);
                }

                if (valueObject.has("radio")) {
                    JSONObject radioObject = valueObject.getJSONObject("radio");
                    // The position setRadioValues returns decides the initial visibility below.
                    idx = QuestionnaireUtils.setRadioValues(radioObject, questionFreeTextRadioMoneyFreeTextSegmentedControl);
                }
                if (valueObject.has("money")) {
                    JSONObject moneyObject = valueObject.getJSONObject("money");
                    QuestionnaireUtils.setMoneyValue(moneyObject, freeTextRadioMoneyFreeTextMoneyEt);
                }
                if (valueObject.has("freetext2")) {
                    JSONObject freeText2Object = valueObject.getJSONObject("freetext2");
                    QuestionnaireUtils.setFreeTextValue(freeText2Object, freeTextRadioMoneyFreeTextFreeText2Et);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        if (idx == 0) {
            freeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
            freeTextRadioMoneyFreeTextFreeText2Et.setVisibility(View.VISIBLE);
            freeTextRadioMoneyFreeText2Counter.setVisibility(View.VISIBLE);
        } else {
            freeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
            freeTextRadioMoneyFreeTextFreeText2Et.setVisibility(View.GONE);
            freeTextRadioMoneyFreeText2Counter.setVisibility(View.GONE);
        }

        // Applies the same position-0 rule when the user taps a segment, so visibility follows the
        // live selection.
        questionFreeTextRadioMoneyFreeTextSegmentedControl.addOnSegmentClickListener(segmentViewHolder -> {
            if (segmentViewHolder.getAbsolutePosition() == 0) {
                freeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
                freeTextRadioMoneyFreeTextFreeText2Et.setVisibility(View.VISIBLE);
                freeTextRadioMoneyFreeText2Counter.setVisibility(View.VISIBLE);
            } else {
                freeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                freeTextRadioMoneyFreeTextFreeText2Et.setVisibility(View.GONE);
                freeTextRadioMoneyFreeText2Counter.setVisibility(View.GONE);
            }
        });

        // In read-only mode every selection request is refused, so taps can't change the chosen
        // segment.
        if (!isQuestionnaireEnabled) {
            questionFreeTextRadioMoneyFreeTextSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    return false;
                }
            });
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is disabled and dimmed while the answer is built and sent; the progress bar
                // and button are passed to onSendQuestionnaire at the end.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // The work runs on a new thread; the click handler does not wait for it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // Each click rebuilds from question's stored value rather than from
                    // jsonObject, so it starts from the saved answer.
                    String value = question.getValue();
                    boolean required = question.isRequired();

                    try {
                        jsonObject = new JSONObject(value);
                        // skipTo of the previously selected choice and of the newly selected one
                        String qIdRadioMandatory = null;
                        String qIdRadioSelected = null;
                        // Index of the choice matching the control's selection; it stays -1 when
                        // there are no choices or none matches.
                        int qIdRadioOptional = -1;

                        if (jsonObject.has("value")) {
                            JSONObject valueObject = jsonObject.getJSONObject("value");
                            // When "freetext" is missing, a new freetext object is added to the
                            // existing valueObject, so the other parts of the answer are kept.
                            if (freeTextRadioMoneyFreeTextFreeTextEt != null) {
                                if (valueObject.has("freetext")) {
                                    // Empty text is stored as JSON null, not as an empty string;
                                    // freetext2 follows the same rule.
                                    if (!freeTextRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                        valueObject.getJSONObject("freetext").put("text", freeTextRadioMoneyFreeTextFreeTextEt.getText().toString());
                                    } else {
                                        valueObject.getJSONObject("freetext").put("text", JSONObject.NULL);
                                    }
                                } else {
                                    JSONObject freeTextObject = new JSONObject();
                                    if (!freeTextRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                        freeTextObject.put("text", freeTextRadioMoneyFreeTextFreeTextEt.getText().toString());
                                    } else {
                                        freeTextObject.put("text", JSONObject.NULL);
                                    }
                                    valueObject.put("freetext", freeTextObject);
                                }
                            }

                            // Without a radio object holding choices this block is skipped and
                            // qIdRadioOptional stays -1.
                            if (valueObject.has("radio") && valueObject.getJSONObject("radio").has("choices")) {
                                JSONObject radioObject = valueObject.getJSONObject("radio");
                                JSONArray choicesArray = radioObject.getJSONArray("choices");
                                for (int i = 0; i < choicesArray.length(); i++) {
                                    // The stored selected flag is read before this iteration
                                    // overwrites it, so it captures the previously saved choice. A
                                    // choice without a selected key throws JSONException, and the
                                    // rest of the update is skipped.
                                    if (choicesArray.getJSONObject(i).getInt("selected") == 1 && choicesArray.getJSONObject(i).has("skipTo")) {
                                        qIdRadioMandatory = choicesArray.getJSONObject(i).getString("skipTo");
                                    }

                                    // Example: choices A (selected 1, skipTo "q5") and B (selected
                                    // 0, skipTo "q9") with position 1 tapped give
                                    // qIdRadioMandatory "q5", qIdRadioSelected "q9" and
                                    // qIdRadioOptional 1; A is saved as 0 and B as 1.
                                    if (i == questionFreeTextRadioMoneyFreeTextSegmentedControl.getLastSelectedAbsolutePosition()) {
                                        radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);

                                        qIdRadioOptional = i;
                                        if (choicesArray.getJSONObject(i).has("skipTo"))
                                            qIdRadioSelected = choicesArray.getJSONObject(i).getString("skipTo");
                                    } else {
                                        radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                    }
                                }
                            }

                            // Money and the second text are written only when position 0 is
                            // selected or no choice matched (-1). For any other choice their
                            // stored parts stay unchanged, e.g. choosing position 2 keeps the
                            // previous amount.
                            if (qIdRadioOptional <= 0) {
                                if (freeTextRadioMoneyFreeTextMoneyEt != null) {
                                    if (valueObject.has("money")) {
                                        if (!freeTextRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                            // Text that isn't a number is stored as a JSON null
                                            // amount.
                                            valueObject.getJSONObject("money").put("amount", NumberUtils.parseAmount(freeTextRadioMoneyFreeTextMoneyEt.getText().toString()));
                                            // Currency is set to GBP on each write, overwriting
                                            // any stored currency.
                                            valueObject.getJSONObject("money").put("currency", "GBP");
                                        } else {
                                            valueObject.getJSONObject("money").put("amount", JSONObject.NULL);
                                            valueObject.getJSONObject("money").put("currency", "GBP");
                                        }
                                    } else {
                                        JSONObject moneyObject = new JSONObject();
                                        if (!freeTextRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                            moneyObject.put("amount", NumberUtils.parseAmount(freeTextRadioMoneyFreeTextMoneyEt.getText().toString()));
                                        } else {
                                            moneyObject.put("amount", JSONObject.NULL);
                                        }
                                        moneyObject.put("currency", "GBP");
                                        valueObject.put("money", moneyObject);
                                    }
                                    jsonObject.put("required", required);
                                }

                                if (freeTextRadioMoneyFreeTextFreeText2Et != null) {
                                    if (valueObject.has("freetext2")) {
                                        if (!freeTextRadioMoneyFreeTextFreeText2Et.getText().toString().isEmpty()) {
                                            valueObject.getJSONObject("freetext2").put("text", freeTextRadioMoneyFreeTextFreeText2Et.getText().toString());
                                        } else {
                                            valueObject.getJSONObject("freetext2").put("text", JSONObject.NULL);
                                        }
                                    } else {
                                        JSONObject freeText2Object = new JSONObject();
                                        if (!freeTextRadioMoneyFreeTextFreeText2Et.getText().toString().isEmpty()) {
                                            freeText2Object.put("text", freeTextRadioMoneyFreeTextFreeText2Et.getText().toString());
                                        } else {
                                            freeText2Object.put("text", JSONObject.NULL);
                                        }
                                        valueObject.put("freetext2", freeText2Object);
                                    }
                                }
                            }
                        }
                        // Records the question's required flag in the top-level object, next to
                        // value.
                        jsonObject.put("required", required);

                        if (questionActionListener != null) {
                            // Passes the previously saved and the newly chosen skipTo targets,
                            // either of which may be null. It is called on the executor's thread.
                            questionActionListener.onCheckRadioRule(question, qIdRadioMandatory, qIdRadioSelected);
                        }

                    } catch (JSONException e) {
                        // A JSON failure skips the rule check above but not the send below.
                        Timber.e(e);
                    }

                    if (questionActionListener != null) {
                        // Sends jsonObject even after a JSON failure. It may then hold a partly
                        // updated answer, or the previous one if parsing failed.
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // Lets the executor's thread end once the queued task finishes; it doesn't cancel
                // the task.
                executor.shutdown();
            }
        });
        return view;
    }
}
