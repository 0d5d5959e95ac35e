/*
 * Shows one questionnaire question made of a first single-choice selector, a second selector, an
 * amount field and an 80-character free-text field. It restores their state from the question's
 * stored JSON value, and when the next button is pressed it writes the user's answer back into
 * that JSON. The position chosen in the first selector drives both what is visible and what is
 * saved: position 0 hides and clears every other input, position 1 keeps only the second selector,
 * and any higher position keeps all of them. onCreateView does all setup, and the button handler
 * rebuilds the answer on a background thread from question.getValue() and the current controls. It
 * then passes skip targets and the updated JSON to the QuestionActionListener, which the host must
 * implement; the host must also be a QuestionnaireActivityNew.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class RadioRadioMoneyFreeTextFragment extends Fragment {

    @BindView(R.id.questionnaire_question) TextView questionTextView;
    /**
     * First selector; its last selected position decides which inputs are shown and which branch
     * the save takes.
     */
    @BindView(R.id.question_radio_radio_money_free_text_selector) SegmentedControl<String> questionRadioRadioMoneyFreeTextSegmentedControl;
    /**
     * Second selector, shown only while the first selector is at position 1 or higher.
     */
    @BindView(R.id.question_radio_radio_money_free_text_selector2) SegmentedControl<String> questionRadioRadioMoneyFreeTextSegmentedControl2;

    /**
     * Container of the amount field, shown only while the first selector is at position 2 or
     * higher.
     */
    @BindView(R.id.question_radio_radio_money_free_text_money_layout) LinearLayout radioRadioMoneyFreeTextMoneyLinearLayout;
    @BindView(R.id.question_radio_radio_money_free_text_balance_et) EditText radioRadioMoneyFreeTextMoneyEt;

    @BindView(R.id.question_radio_radio_money_free_text_et) EditText radioRadioMoneyFreeTextFreeTextEt;
    /**
     * Shows how many of the 80 allowed characters remain in the free-text field.
     */
    @BindView(R.id.question_rrmf_free_text_counter) TextView rrmfFreeTextCounter;
    @BindView(R.id.question_next_button) Button questionNextButton;
    @BindView(R.id.send_progress_bar) ProgressBar progressBar;

    private View view;
    private Question question;
    /**
     * Answer being built. Each next press reassigns it from question.getValue(); if that parse
     * fails, it keeps what the previous press (or the initial empty object) left, and that is
     * still sent.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Set by the two-argument constructor, then replaced in onAttach by the context, which must
     * implement the interface.
     */
    private QuestionActionListener questionActionListener;

    /**
     * Used by newInstance and when the framework recreates the fragment; the question then comes
     * only from the arguments Bundle read in onCreate.
     */
    public RadioRadioMoneyFreeTextFragment() {
        // Required empty public constructor
    }

    /**
     * The question passed here lives only in the field, so it is lost if the framework recreates
     * the fragment through the empty constructor.
     */
    public RadioRadioMoneyFreeTextFragment(Question question) {
        this.question = question;
    }

    public RadioRadioMoneyFreeTextFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static RadioRadioMoneyFreeTextFragment newInstance(Question question) {
        RadioRadioMoneyFreeTextFragment fragment = new RadioRadioMoneyFreeTextFragment();
        Bundle args = new Bundle();
        // Stored under the key "QUESTION", which onCreate reads back with the same key.
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Any listener given to the constructor is overwritten here; a context that does not
        // implement the interface fails attachment with a RuntimeException.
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
        // Arguments take priority over a constructor-supplied question; with no arguments the
        // constructor's value stays.
        if (getArguments() != null) {
            this.question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("FREETEXT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_radio_radio_money_freetext, container, false);
        ButterKnife.bind(this, view);

        // question must already be set, from a constructor or the arguments, or this dereference
        // throws.
        String questionText = question.getQuestion();
        QuestionnaireUtils.setQuestionTextView(questionTextView, questionText);

        TextView txtQs = (TextView) view.findViewById(
                R.id.questionnaire_required_text);
        txtQs.setVisibility(View.VISIBLE);

        // The label is made visible first; its text depends only on question.isRequired().
        if (question.isRequired()) {
            txtQs.setText(R.string.summary_required_text);
        } else {
            txtQs.setText(R.string.summary_optional_text);
        }

        // The cast requires the host to be a QuestionnaireActivityNew. The enabled flag both
        // disables the whole view tree and decides whether the next button appears, so a read-only
        // questionnaire has no way to start a save.
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew)getActivity()).isQuestionnaireEnabled();

        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);

        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // The last question gets a finish label instead of next.
            if (((QuestionnaireActivityNew)getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Copies the question's fields into a QuestionValue only to read the stored JSON back
        // through getJsonValue below.
        QuestionValue questionGet = new QuestionValue(question.getValue(), question.getId(), question.getName(),
                question.getTags(), question.getType(), question.getQuestion(),
                question.isRequired(), question.getInformation(), question.isRule(),
                question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // Both selectors are emptied first, so any segments they already hold are dropped before
        // the stored choices are applied.
        questionRadioRadioMoneyFreeTextSegmentedControl.removeAllSegments();
        questionRadioRadioMoneyFreeTextSegmentedControl2.removeAllSegments();

        // The limit 80 also appears in the watcher arithmetic and the initial counter text; all
        // three must change together.
        TextViewHtmlUtils.setEditTextMaxLength(radioRadioMoneyFreeTextFreeTextEt, 80);

        // Stays -1 unless the stored "radio" object is applied; it then holds the restored
        // position and picks the initial visibility below.
        int lastSelectedAbsolutePosition = -1;

        // Attached before the stored text is applied in the try block, so if that step sets the
        // field's text, the counter follows it.
        radioRadioMoneyFreeTextFreeTextEt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Counts down from 80 using the current length: typing "hello" gives 80 - 5 = 75
            // characters left.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                rrmfFreeTextCounter.setText((80 - s.length()) + " characters left");
            }
        });

        // Initial counter text, shown until the first text change fires the watcher.
        rrmfFreeTextCounter.setText("80 characters left");

        try {

            // Malformed JSON, or a "value", "radio", "radio2", "money" or "freetext" entry that is
            // not an object, throws JSONException. The remaining steps are skipped, and the
            // position stays -1 if the radio step did not finish.
            JSONObject root = new JSONObject(questionGet.getJsonValue());

            if (root.has("value")) {

                JSONObject value = root.getJSONObject("value");

                if (value.has("radio")) {
                    JSONObject radio = value.getJSONObject("radio");

                    // Only the first selector's restored position is kept, because only it governs
                    // visibility.
                    lastSelectedAbsolutePosition = QuestionnaireUtils.setRadioValues(radio, questionRadioRadioMoneyFreeTextSegmentedControl);

                }

                if (value.has("radio2")) {
                    JSONObject radio2 = value.getJSONObject("radio2");

                    QuestionnaireUtils.setRadioValues(radio2, questionRadioRadioMoneyFreeTextSegmentedControl2);

                }

                if (value.has("money")) {
                    JSONObject money = value.getJSONObject("money");

                    QuestionnaireUtils.setMoneyValue(money, radioRadioMoneyFreeTextMoneyEt);
                }

                if (value.has("freetext")) {
                    JSONObject freetext = value.getJSONObject("freetext");

                    QuestionnaireUtils.setFreeTextValue(freetext, radioRadioMoneyFreeTextFreeTextEt);
                }

            }

        } catch (JSONException e) {
            // Only logged; the view is still returned with whatever was applied before the
            // failure.
            Timber.e(e);
        }

        // Same rule as the click listener below: 0 hides every dependent input, 1 shows just the
        // second selector, 2 or more shows all four, and no restored position hides them all.
        if (lastSelectedAbsolutePosition > -1) {

            if (lastSelectedAbsolutePosition == 0) {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.GONE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                rrmfFreeTextCounter.setVisibility(View.GONE);
            } else if (lastSelectedAbsolutePosition == 1) {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                rrmfFreeTextCounter.setVisibility(View.GONE);
            } else {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.VISIBLE);
                rrmfFreeTextCounter.setVisibility(View.VISIBLE);
            }

        } else {

            questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.GONE);
            radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
            radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
            rrmfFreeTextCounter.setVisibility(View.GONE);
        }

        // Runs on every tap of the first selector, including a tap on the segment that is already
        // chosen.
        questionRadioRadioMoneyFreeTextSegmentedControl.addOnSegmentClickListener(segmentViewHolder -> {

            // The three cases match the restore logic above; keep both in step when changing the
            // rule.
            if (segmentViewHolder.getAbsolutePosition() == 0) {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.GONE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                rrmfFreeTextCounter.setVisibility(View.GONE);

                // Choosing position 0 also drops any second-selector choice, just as the save
                // zeroes radio2 when index 0 is chosen.
                questionRadioRadioMoneyFreeTextSegmentedControl2.clearSelection(true);

            } else if (segmentViewHolder.getAbsolutePosition() == 1) {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                rrmfFreeTextCounter.setVisibility(View.GONE);
            } else {
                questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
                radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.VISIBLE);
                rrmfFreeTextCounter.setVisibility(View.VISIBLE);
            }

            // When the tapped segment reports itself as selected at click time, the Runnable
            // undoes the choice 100 ms later on this thread's looper: both selectors are cleared
            // and all dependent inputs hidden. A later save then finds no matching position and
            // takes the no-selection branch.
            if (segmentViewHolder.isSelected()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        questionRadioRadioMoneyFreeTextSegmentedControl.clearSelection(true);
                        questionRadioRadioMoneyFreeTextSegmentedControl2.clearSelection(true);
                        questionRadioRadioMoneyFreeTextSegmentedControl2.setVisibility(View.GONE);
                        radioRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
                        radioRadioMoneyFreeTextFreeTextEt.setVisibility(View.GONE);
                        rrmfFreeTextCounter.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        // While the questionnaire is read-only, refusing every select request keeps both selectors
        // at their restored choices.
        if (!isQuestionnaireEnabled) {
            questionRadioRadioMoneyFreeTextSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> holder) {
                    return false;
                }
            });
            questionRadioRadioMoneyFreeTextSegmentedControl2.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> holder) {
                    return false;
                }
            });
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar and the disabled button go to onSendQuestionnaire; nothing in
                // this fragment re-enables the button, and while it is disabled a second press
                // cannot start another save.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);

                // Each press creates its own single-thread executor; the shutdown below lets the
                // submitted task finish and then ends the thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                executorService.execute(() -> {

                    // Starts from the question's current stored value, not from the questionGet
                    // copy built when the view was created.
                    String previousString = question.getValue();
                    boolean required = question.isRequired();

                    // skipTo comes from the choice stored as selected before this save, and
                    // skipToAlt from the choice selected now. Both stay null when the relevant
                    // choice has no "skipTo".
                    String skipTo = null;
                    String skipToAlt = null;

                    // Index of the first selector's current choice within the stored choices, or
                    // -1 when no index matches.
                    int yesNoIndex = -1;

                    try {

                        // valueObject below is taken from this object, so writes through
                        // valueObject and through the jsonObject.getJSONObject chains reach the
                        // same data.
                        jsonObject = new JSONObject(previousString);

                        if (jsonObject.has("value")) {

                            JSONObject valueObject = jsonObject.getJSONObject("value");

                            if (valueObject.has("radio")) {
                                if (valueObject.getJSONObject("radio").has("choices")) {

                                    JSONObject radioObject = valueObject.getJSONObject("radio");
                                    JSONArray choicesArray = radioObject.getJSONArray("choices");

                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        // The stored flag is read before the same index is
                                        // overwritten below. Example: stored choices [{selected 1,
                                        // skipTo A}, {selected 0, skipTo B}] with position 1 now
                                        // chosen. At i = 0, skipTo = A and 0 is written; at i = 1,
                                        // 1 is written, yesNoIndex = 1 and skipToAlt = B. A choice
                                        // without "selected" makes getInt throw, which skips the
                                        // rule check but not the send.
                                        if (choicesArray.getJSONObject(i).getInt("selected") == 1 && choicesArray.getJSONObject(i).has("skipTo")) {
                                            skipTo = choicesArray.getJSONObject(i).getString("skipTo");
                                        }
                                        // A position of -1, or one past the end of the array,
                                        // matches no index, so every choice is written as 0 and
                                        // yesNoIndex stays -1.
                                        if (i == questionRadioRadioMoneyFreeTextSegmentedControl.getLastSelectedAbsolutePosition()) {
                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 1);

                                            yesNoIndex = i;

                                            if (choicesArray.getJSONObject(i).has("skipTo")) {
                                                skipToAlt = choicesArray.getJSONObject(i).getString("skipTo");
                                            }

                                        } else {
                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }
                            }
                            // The second selector is synced independently of the first; branches 0
                            // and -1 below then zero it again.
                            if (valueObject.has("radio2")) {
                                if (valueObject.getJSONObject("radio2").has("choices")) {

                                    JSONObject radi2Object = valueObject.getJSONObject("radio2");
                                    JSONArray choicesArray = radi2Object.getJSONArray("choices");

                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        if (i == questionRadioRadioMoneyFreeTextSegmentedControl2.getLastSelectedAbsolutePosition()) {
                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio2").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                        } else {
                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio2").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }
                            }

                            // Resets whatever the chosen position hides, matching the visibility
                            // rule: 0 clears radio2, money and free text; 1 keeps radio2 but
                            // clears money and free text; 2 or more saves the typed amount and
                            // text.
                            if (yesNoIndex > -1) {

                                if (yesNoIndex == 0) {

                                    if (valueObject.has("radio2")) {
                                        if (valueObject.getJSONObject("radio2").has("choices")) {

                                            JSONObject radi2Object = valueObject.getJSONObject("radio2");
                                            JSONArray choicesArray = radi2Object.getJSONArray("choices");

                                            for (int i = 0; i < choicesArray.length(); i++) {
                                                jsonObject
                                                        .getJSONObject("value")
                                                        .getJSONObject("radio2").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                            }
                                        }
                                    }
                                    // In every reset, money is kept as an object with a null
                                    // amount and currency GBP rather than removed.
                                    if (valueObject.has("money")) {
                                        jsonObject
                                                .getJSONObject("value")
                                                .getJSONObject("money")
                                                .put("amount", JSONObject.NULL);

                                        jsonObject
                                                .getJSONObject("value")
                                                .getJSONObject("money")
                                                .put("currency", "GBP");

                                    } else {
                                        JSONObject money = new JSONObject();
                                        money.put("amount", JSONObject.NULL);
                                        money.put("currency", "GBP");

                                        // This adds "money" to the existing "value" object, so
                                        // "radio" and "radio2" are kept.
                                        valueObject.put("money", money);

                                    }

                                    // This writes through valueObject, not
                                    // jsonObject.getJSONObject("value"). Both refer to the same
                                    // object, since "value" is only extended just above.
                                    if (valueObject.has("freetext")) {
                                        valueObject
                                                .getJSONObject("freetext")
                                                .put("text", JSONObject.NULL);
                                    } else {
                                        JSONObject freetext = new JSONObject();
                                        freetext.put("text", JSONObject.NULL);

                                        valueObject.put("freetext", freetext);
                                    }

                                } else if (yesNoIndex == 1) {

                                    if (valueObject.has("money")) {
                                        jsonObject
                                                .getJSONObject("value")
                                                .getJSONObject("money")
                                                .put("amount", JSONObject.NULL);

                                        jsonObject
                                                .getJSONObject("value")
                                                .getJSONObject("money")
                                                .put("currency", "GBP");

                                    } else {
                                        JSONObject money = new JSONObject();
                                        money.put("amount", JSONObject.NULL);
                                        money.put("currency", "GBP");

                                        valueObject.put("money", money);

                                    }

                                    if (valueObject.has("freetext")) {
                                        valueObject
                                                .getJSONObject("freetext")
                                                .put("text", JSONObject.NULL);
                                    } else {
                                        JSONObject freetext = new JSONObject();
                                        freetext.put("text", JSONObject.NULL);

                                        valueObject.put("freetext", freetext);
                                    }

                                } else {
                                    // Currency is written as GBP whether or not an amount was
                                    // typed.
                                    if (radioRadioMoneyFreeTextMoneyEt != null) {
                                        if (valueObject.has("money")) {
                                            // An empty field stores a JSON null amount, and so
                                            // does a non-numeric entry.
                                            if (!radioRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                                jsonObject
                                                        .getJSONObject("value")
                                                        .getJSONObject("money")
                                                        .put("amount", NumberUtils.parseAmount(radioRadioMoneyFreeTextMoneyEt.getText().toString()));

                                                jsonObject
                                                        .getJSONObject("value")
                                                        .getJSONObject("money")
                                                        .put("currency", "GBP");
                                            } else {
                                                jsonObject
                                                        .getJSONObject("value")
                                                        .getJSONObject("money")
                                                        .put("amount", JSONObject.NULL);

                                                jsonObject
                                                        .getJSONObject("value")
                                                        .getJSONObject("money")
                                                        .put("currency", "GBP");
                                            }
                                        } else {
                                            JSONObject money = new JSONObject();
                                            if (!radioRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                                                money.put("amount", NumberUtils.parseAmount(radioRadioMoneyFreeTextMoneyEt.getText().toString()));
                                            } else {
                                                money.put("amount", JSONObject.NULL);
                                            }
                                            money.put("currency", "GBP");

                                            valueObject.put("money", money);

                                        }

                                        jsonObject.put("required", required);
                                    }

                                    if (radioRadioMoneyFreeTextFreeTextEt != null) {

                                        if (valueObject.has("freetext")) {
                                            // Empty text is stored as JSON null, never as an empty
                                            // string.
                                            if (!radioRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                                valueObject
                                                        .getJSONObject("freetext")
                                                        .put("text", radioRadioMoneyFreeTextFreeTextEt.getText().toString());
                                            } else {
                                                valueObject
                                                        .getJSONObject("freetext")
                                                        .put("text", JSONObject.NULL);
                                            }
                                        } else {
                                            JSONObject freetext = new JSONObject();
                                            if (!radioRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                                                freetext.put("text", radioRadioMoneyFreeTextFreeTextEt.getText().toString());
                                            } else {
                                                freetext.put("text", JSONObject.NULL);
                                            }

                                            valueObject.put("freetext", freetext);
                                        }
                                    }
                                }

                            } else {

                                if (valueObject.has("radio")) {
                                    if (valueObject.getJSONObject("radio").has("choices")) {

                                        JSONObject radiObject = valueObject.getJSONObject("radio");
                                        JSONArray choicesArray = radiObject.getJSONArray("choices");

                                        for (int i = 0; i < choicesArray.length(); i++) {

                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }

                                if (valueObject.has("radio2")) {
                                    if (valueObject.getJSONObject("radio2").has("choices")) {

                                        JSONObject radiObject = valueObject.getJSONObject("radio2");
                                        JSONArray choicesArray = radiObject.getJSONArray("choices");

                                        for (int i = 0; i < choicesArray.length(); i++) {

                                            jsonObject
                                                    .getJSONObject("value")
                                                    .getJSONObject("radio2").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                                        }
                                    }
                                }

                                if (valueObject.has("money")) {
                                    jsonObject
                                            .getJSONObject("value")
                                            .getJSONObject("money")
                                            .put("amount", JSONObject.NULL);

                                    jsonObject
                                            .getJSONObject("value")
                                            .getJSONObject("money")
                                            .put("currency", "GBP");

                                } else {
                                    JSONObject money = new JSONObject();
                                    money.put("amount", JSONObject.NULL);
                                    money.put("currency", "GBP");

                                    valueObject.put("money", money);

                                }

                                if (valueObject.has("freetext")) {
                                    valueObject
                                            .getJSONObject("freetext")
                                            .put("text", JSONObject.NULL);
                                } else {
                                    JSONObject freetext = new JSONObject();
                                    freetext.put("text", JSONObject.NULL);

                                    valueObject.put("freetext", freetext);
                                }
                            }
                        }

                        // Runs whenever parsing succeeded, even if "value" was absent; then this
                        // flag is the only change sent.
                        jsonObject.put("required", required);

                        // Reached only when no JSONException occurred above; it runs on the
                        // executor thread, not the main thread.
                        if (questionActionListener != null) {
                            questionActionListener.onCheckRadioRule(question, skipTo, skipToAlt);
                        }

                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                    // Sent even after a JSONException, with whatever jsonObject holds at that
                    // point, and also on the executor thread.
                    if (questionActionListener != null) {
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });

                // Called right after execute; the submitted task still runs to completion.
                executorService.shutdown();
            }
        });

        return view;
    }

}
