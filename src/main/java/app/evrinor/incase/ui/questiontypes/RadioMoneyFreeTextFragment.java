/*
 * Shows one questionnaire question with a row of choices, an amount field and a free-text field,
 * and saves the answer as JSON. onCreateView fills the views from the question's stored JSON
 * "value", which can hold "radio", "money" and "freetext" objects. Choice index 0 shows the amount
 * and text fields; any other choice hides them. On Next, a worker thread rebuilds the JSON from
 * the question's stored value and the current views, marks the chosen choice, and records the skip
 * targets of the old and new choices. It then calls the listener's onCheckRadioRule and
 * onSendQuestionnaire in that order.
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

import timber.log.Timber;

public class RadioMoneyFreeTextFragment extends Fragment {

    /**
     * The binding class assigns these fields when ButterKnife.bind runs in onCreateView, so they
     * are null before that and again after its unbind().
     */
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_radio_money_free_text_selector)
    SegmentedControl<String> questionRadioMoneyFreeTextSegmentedControl;
    @BindView(R.id.question_radio_money_free_text_balance_et)
    EditText radioMoneyFreeTextMoneyEt;
    @BindView(R.id.question_radio_money_free_text_et)
    EditText radioMoneyFreeTextFreeTextEt;
    @BindView(R.id.question_radio_money_free_text_money_layout)
    LinearLayout radioMoneyFreeTextMoneyLinearLayout;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    /**
     * A constructor can set this, but onAttach replaces it with the host context or throws, so
     * once the fragment is attached it always refers to the host.
     */
    private QuestionActionListener questionActionListener;

    private View view;
    /**
     * Rebuilt on the worker thread each time Next is clicked and then handed to
     * onSendQuestionnaire; it is kept as a field, not a local.
     */
    private JSONObject jsonObject = new JSONObject();
    private Question question;

    /**
     * Android uses this constructor when it recreates a fragment, so in that case the question
     * comes only from the arguments bundle that newInstance sets.
     */
    public RadioMoneyFreeTextFragment() {
    }

    public RadioMoneyFreeTextFragment(Question question) {
        this.question = question;
    }

    /**
     * The listener given here does not last, because onAttach overwrites it.
     */
    public RadioMoneyFreeTextFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Storing the question under "QUESTION" in the arguments lets it survive recreation; onCreate
     * reads it back under the same key.
     */
    public static RadioMoneyFreeTextFragment newInstance(Question question) {
        RadioMoneyFreeTextFragment radioMoneyFreeTextFragment = new RadioMoneyFreeTextFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        radioMoneyFreeTextFragment.setArguments(args);
        return radioMoneyFreeTextFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement QuestionActionListener, or attaching fails with a
        // RuntimeException.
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

        // Without arguments, as on the constructor paths, question keeps whatever a constructor
        // gave it.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("MONEY", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_radio_money_freetext, container, false);
        ButterKnife.bind(this, view);

        // question is used here with no null check, so newInstance or a constructor must have
        // supplied it.
        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());

        TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        requiredText.setVisibility(View.VISIBLE);

        // The label is always made visible; only its text depends on whether the question is
        // required.
        if (question.isRequired()) {
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }

        // The host activity must be a QuestionnaireActivityNew, or this cast throws. When the
        // questionnaire is disabled, every view is disabled and the Next button is hidden.
        boolean questionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, questionnaireEnabled);

        if (questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            // On the last question the button reads as a finish button instead of next.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question))
                questionNextButton.setText(R.string.btn_finish);
            else
                questionNextButton.setText(R.string.questionnaire_btn_next);
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Below, only getJsonValue() of this wrapper is read.
        QuestionValue questionValue = new QuestionValue(question.getValue(),
                question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Radio buttons pad
        questionRadioMoneyFreeTextSegmentedControl.removeAllSegments();
        // Keeps 0 when the saved JSON has no "radio", so the amount and text fields start out
        // visible.
        int moneyFreeTextSelected = 0;
        // The 80-character cap matches the 80 that the counter below counts down from.
        TextViewHtmlUtils.setEditTextMaxLength(radioMoneyFreeTextFreeTextEt, 80);
        final TextView rmfFreeTextCounter = view.findViewById(R.id.question_rmf_free_text_counter);

        radioMoneyFreeTextFreeTextEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // For example, after 5 typed characters the counter shows "75 characters left".
                String numberCharactersLeft = 80 - s.length() + " characters left";
                rmfFreeTextCounter.setText(numberCharactersLeft);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Sets the label before any text has changed, so an empty field shows the full 80.
        String mfCharactersLabel = String.valueOf(80) + " characters left";
        rmfFreeTextCounter.setText(mfCharactersLabel);

        // Malformed JSON is only logged; the views keep whatever had been set when the exception
        // was thrown.
        try {
            JSONObject json = new JSONObject(questionValue.getJsonValue());
            if (json.has("value")) {
                JSONObject jsonValue = json.getJSONObject("value");

                if (jsonValue.has("radio")) {
                    JSONObject radioJson = jsonValue.getJSONObject("radio");
                    // The returned index decides below whether the amount and text fields are
                    // shown.
                    moneyFreeTextSelected = QuestionnaireUtils.setRadioValues(radioJson, questionRadioMoneyFreeTextSegmentedControl);
                }

                if (jsonValue.has("money")) {
                    JSONObject moneyJson = jsonValue.getJSONObject("money");
                    QuestionnaireUtils.setMoneyValue(moneyJson, radioMoneyFreeTextMoneyEt);
                }

                if (jsonValue.has("freetext")) {
                    JSONObject freeTextJson = jsonValue.getJSONObject("freetext");
                    QuestionnaireUtils.setFreeTextValue(freeTextJson, radioMoneyFreeTextFreeTextEt);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        // Uses the same rule as the click listener below, so the fields start out as they would
        // look after clicking the saved choice.
        if (moneyFreeTextSelected == 0) {
            radioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
            radioMoneyFreeTextFreeTextEt.setVisibility(View.VISIBLE);
            rmfFreeTextCounter.setVisibility(View.VISIBLE);
        } else {
            radioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
            radioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
            rmfFreeTextCounter.setVisibility(View.GONE);
        }

        // This only toggles visibility; the values are read when Next is clicked.
        questionRadioMoneyFreeTextSegmentedControl.addOnSegmentClickListener(segmentView -> {
            if (segmentView.getAbsolutePosition() == 0) { // first choice shows money and free text
                radioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
                radioMoneyFreeTextFreeTextEt.setVisibility(View.VISIBLE);
                rmfFreeTextCounter.setVisibility(View.VISIBLE);
            } else {
                radioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                radioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                rmfFreeTextCounter.setVisibility(View.GONE);
            }
        });

        if (!questionnaireEnabled) {
            // Refuse all selection changes while the questionnaire is read-only
            questionRadioMoneyFreeTextSegmentedControl.setOnSegmentSelectRequestListener(segmentViewHolder -> false);
        }

        // Shows the spinner, then disables and dims the button to 0.8 alpha. Nothing in this
        // fragment undoes this; both views are passed to onSendQuestionnaire.
        questionNextButton.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            questionNextButton.setEnabled(false);
            questionNextButton.setAlpha(.8f);
            // Runs the work on a new single-thread executor so the main thread is not blocked
            // while it runs. The work also reads views from that worker thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {
                // Starts from the question's stored value, not from the JSON parsed in
                // onCreateView, and applies the current selection and field contents on top of it.
                String json1 = question.getValue();
                boolean required = question.isRequired();
                // pos stays -1 when no choice index equals the last selected position, for example
                // when there is no "radio" object. In that case the branch that stores the fields
                // runs, as it does for pos 0.
                int pos = -1;
                String skipToNoString = null;
                String skipToYesString = null;

                try {
                    jsonObject = new JSONObject(json1);
                    if (jsonObject.has("value")) {
                        JSONObject moneyFreeJson = jsonObject.getJSONObject("value");

                        // radioChoices is the same array that jsonObject holds, so each put below
                        // changes jsonObject itself.
                        if (moneyFreeJson.has("radio") && moneyFreeJson.getJSONObject("radio").has("choices")) {

                            JSONObject radioJson = moneyFreeJson.getJSONObject("radio");
                            JSONArray radioChoices = radioJson.getJSONArray("choices");

                            for (int i = 0; i < radioChoices.length(); i++) {
                                // This reads the saved flag before this iteration overwrites it,
                                // so skipToNoString gets the target of the previously saved
                                // choice. Example: saved choice 2 with skipTo "q7" and current
                                // choice 0 with skipTo "q3" give skipToNoString "q7",
                                // skipToYesString "q3" and pos 0.
                                if (radioChoices.getJSONObject(i).getInt("selected") == 1) {
                                    if (radioChoices.getJSONObject(i).has("skipTo")) {
                                        skipToNoString = radioChoices.getJSONObject(i).getString("skipTo");
                                    }
                                }

                                // Exactly one index, the segment control's last selected position,
                                // gets selected 1; every other index gets 0.
                                if (i == questionRadioMoneyFreeTextSegmentedControl.getLastSelectedAbsolutePosition()) {
                                    jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                    pos = i;
                                    if (radioChoices.getJSONObject(i).has("skipTo")) {
                                        skipToYesString = radioChoices.getJSONObject(i).getString("skipTo");
                                    }
                                } else {
                                    // if another choice was previously selected, change choice
                                    jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                }
                            }
                        }

                        // a choice other than the first was selected: clear money and free text
                        if (pos > 0) {
                            // Null values are written instead of removing keys, so "money" and
                            // "freetext" are present in every saved answer, and the currency is
                            // always "GBP".
                            if (moneyFreeJson.has("money")) {
                                moneyFreeJson.getJSONObject("money").put("amount", JSONObject.NULL);
                                moneyFreeJson.getJSONObject("money").put("currency", "GBP");
                            } else {
                                JSONObject moneyJsonObject = new JSONObject();
                                moneyJsonObject.put("amount", JSONObject.NULL);
                                moneyJsonObject.put("currency", "GBP");
                                // Adds "money" to the existing "value" object, keeping "radio" and
                                // any other key already in it.
                                moneyFreeJson.put("money", moneyJsonObject);
                            }

                            // Any text the user typed is dropped here, even though the hidden
                            // field may still hold it.
                            if (moneyFreeJson.has("freetext")) {
                                moneyFreeJson.getJSONObject("freetext").put("text", JSONObject.NULL);
                            } else {
                                JSONObject freetextJsonObject = new JSONObject();
                                freetextJsonObject.put("text", JSONObject.NULL);
                                moneyFreeJson.put("freetext", freetextJsonObject);
                            }
                        } else {
                            // These fields are null only after the binding's unbind(); then the
                            // money part of the JSON is left as stored.
                            if (radioMoneyFreeTextMoneyEt != null) {
                                if (moneyFreeJson.has("money")) {
                                    // An empty field becomes a JSON null amount; the currency is
                                    // "GBP" in every branch.
                                    if (!radioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                        // Input that does not parse as a number, such as "1,000",
                                        // is stored as a JSON null amount.
                                        moneyFreeJson.getJSONObject("money").put("amount", NumberUtils.parseAmount(radioMoneyFreeTextMoneyEt.getText().toString()));
                                        moneyFreeJson.getJSONObject("money").put("currency", "GBP");
                                    } else {
                                        moneyFreeJson.getJSONObject("money").put("amount", JSONObject.NULL);
                                        moneyFreeJson.getJSONObject("money").put("currency", "GBP");
                                    }
                                } else {
                                    // When no "money" object was stored, one is built with the
                                    // same rules and added to "value".
                                    JSONObject moneyJsonObject = new JSONObject();
                                    if (!radioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                        moneyJsonObject.put("amount", NumberUtils.parseAmount(radioMoneyFreeTextMoneyEt.getText().toString()));
                                    } else {
                                        moneyJsonObject.put("amount", JSONObject.NULL);
                                    }
                                    moneyJsonObject.put("currency", "GBP");
                                    moneyFreeJson.put("money", moneyJsonObject);
                                }
                                jsonObject.put("required", required);
                            }

                            // Free text is stored as typed, already capped at 80 characters by the
                            // field; an empty field becomes JSON null.
                            if (radioMoneyFreeTextFreeTextEt != null) {
                                if (moneyFreeJson.has("freetext")) {
                                    if (!radioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                        moneyFreeJson.getJSONObject("freetext").put("text", radioMoneyFreeTextFreeTextEt.getText().toString());
                                    } else {
                                        moneyFreeJson.getJSONObject("freetext").put("text", JSONObject.NULL);
                                    }
                                } else {
                                    JSONObject freetextJsonObject = new JSONObject();
                                    if (!radioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                        freetextJsonObject.put("text", radioMoneyFreeTextFreeTextEt.getText().toString());
                                    } else {
                                        freetextJsonObject.put("text", JSONObject.NULL);
                                    }
                                    moneyFreeJson.put("freetext", freetextJsonObject);
                                }
                            }
                        }
                    }

                    // Written at the top level on every path where parsing succeeded, even when
                    // there is no "value" object.
                    jsonObject.put("required", required);

                    // The rule check runs before the send, with both skip targets left null when
                    // the choices hold no "skipTo".
                    if (questionActionListener != null) {
                        questionActionListener.onCheckRadioRule(question, skipToNoString, skipToYesString);
                    }

                } catch (JSONException e) {
                    Timber.e(e);
                }

                // This is outside the try, so it also runs after a JSONException and sends
                // whatever jsonObject holds at that moment.
                if (questionActionListener != null) {
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            });
            // shutdown() lets the single queued task finish and then ends the thread; each click
            // creates a new executor.
            executor.shutdown();
        });
        return view;

    }
}
