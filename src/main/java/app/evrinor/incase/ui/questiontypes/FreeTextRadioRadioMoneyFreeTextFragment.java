/*
 * Shows one questionnaire question that combines two free-text fields, two segmented radio groups
 * and a money field, restores them from the question's stored JSON, and writes the user's input
 * back when Next is pressed. onCreateView binds the views, sets the required label and the enabled
 * state from the host activity, and fills the inputs from the "value" block. It then keeps the
 * money field and second free text visible only while the second radio group is on segment 0. The
 * Next handler re-parses question.getValue() on a background thread and patches "freetext",
 * "radio", "radio2" and, when allowed, "money" and "freetext2". It works out skip targets from the
 * first radio group and passes the result to the QuestionActionListener, which comes from a
 * constructor or from onAttach.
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

public class FreeTextRadioRadioMoneyFreeTextFragment extends Fragment {
  /**
   * These views are bound by ButterKnife.bind in onCreateView and stay null before that call.
   */
  @BindView(R.id.question_next_button)
  Button questionNextButton;
  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_selector)
  SegmentedControl<String> questionFreeTextRadioRadioMoneyFreeTextSegmentedControl;
  @BindView(R.id.question_frrmf_free_text2_counter)
  TextView freeText2Counter;
  @BindView(R.id.question_frrmf_free_text_counter)
  TextView freeTextCounter;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_selector2)
  SegmentedControl<String> questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_et)
  EditText radioFreeTextRadioMoneyFreeTextFreeTextEt;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_et2)
  EditText radioFreeTextRadioMoneyFreeTextFreeTextEt2;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_balance_et)
  EditText radioFreeTextRadioMoneyFreeTextMoneyEt;
  @BindView(R.id.question_free_text_radio_radio_money_free_text_money_layout)
  LinearLayout radioFreeTextRadioMoneyFreeTextMoneyLinearLayout;
  private View view;
  /**
   * Replaced by a fresh parse on each Next click and then sent through onSendQuestionnaire. If
   * that parse throws, the object from the previous click, or the initial empty object, is sent
   * instead.
   */
  private JSONObject jsonObject = new JSONObject();
  private QuestionActionListener questionActionListener;
  /**
   * onCreateView dereferences this without a null check, so it must be set by a constructor or by
   * onCreate before the view is built.
   */
  private Question question;

  /**
   * Used by newInstance and by the framework when it re-creates the fragment, in which case the
   * question comes back only through the arguments bundle.
   */
  public FreeTextRadioRadioMoneyFreeTextFragment() {}

  /**
   * This sets only the field and not the arguments, so onCreate has nothing to restore it from
   * after the fragment is re-created.
   */
  public FreeTextRadioRadioMoneyFreeTextFragment(Question question) {
    this.question = question;
  }

  public FreeTextRadioRadioMoneyFreeTextFragment(Question question, QuestionActionListener questionActionListener) {
    this.question = question;
    this.questionActionListener = questionActionListener;
  }

  /**
   * Stores the question under "QUESTION", the key onCreate reads back; no listener is set here, so
   * it must come from onAttach.
   */
  public static FreeTextRadioRadioMoneyFreeTextFragment newInstance(Question question) {
    FreeTextRadioRadioMoneyFreeTextFragment fragment = new FreeTextRadioRadioMoneyFreeTextFragment();
    Bundle args = new Bundle();
    args.putSerializable("QUESTION", question);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // This runs after construction and replaces any listener passed to the two-argument
    // constructor, so the host must implement QuestionActionListener or attaching fails.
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
    // Without arguments, the question set by a constructor is kept as is.
    if (getArguments() != null) {
      question = (Question) getArguments().getSerializable("QUESTION");
    }
    Log.d("FREETEXT", "CREATE");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.question_freetext_radio_radio_money_freetext, container,
        false);
    ButterKnife.bind(this, view);

    QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());

    TextView required = view.findViewById(R.id.questionnaire_required_text);
    // The label is always shown; only its text switches between the required and optional strings.
    required.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      required.setText(R.string.summary_required_text);
    } else {
      required.setText(R.string.summary_optional_text);
    }

    // The host activity is cast directly, so hosting this fragment in any other activity type
    // throws ClassCastException.
    boolean isEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
    // When the questionnaire is disabled, the whole inflated tree is disabled and the Next button
    // is hidden below.
    QuestionnaireUtils.setViewAndChildrenEnabled(view, isEnabled);

    if (isEnabled) {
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

    // Only getJsonValue is read from this wrapper, as the source for restoring the stored answers.
    QuestionValue questionValue = new QuestionValue(question.getValue(),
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
    // Stays 0 when no "radio2" block is stored. That leaves the money and second free-text views
    // visible by default.
    int radioSelected = 0;

    // Both controls start with no segments before the stored choices are applied to them.
    questionFreeTextRadioRadioMoneyFreeTextSegmentedControl.removeAllSegments();
    questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2.removeAllSegments();
    // The 80-character cap matches the 80 used in the counter arithmetic below.
    TextViewHtmlUtils.setEditTextMaxLength(radioFreeTextRadioMoneyFreeTextFreeTextEt, 80);
    TextViewHtmlUtils.setEditTextMaxLength(radioFreeTextRadioMoneyFreeTextFreeTextEt2, 80);

    radioFreeTextRadioMoneyFreeTextFreeTextEt.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {}

      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, after typing "hello" the field holds 5 characters, so this shows "75
        // characters left".
        int charLength = 80 - s.length();
        String counter = charLength + " characters left";
        freeTextCounter.setText(counter);
      }
    });
    radioFreeTextRadioMoneyFreeTextFreeTextEt2.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {}

      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        int charLength = 80 - s.length();
        String counter = charLength + " characters left";
        freeText2Counter.setText(counter);
      }
    });

    // Written before the stored answers are restored; any later change to the field text goes
    // through the watchers above and replaces this text.
    freeTextCounter.setText("80 characters left");
    freeText2Counter.setText("80 characters left");

    try {
      // A parse failure is only logged, which leaves the inputs empty and radioSelected at 0.
      JSONObject json = new JSONObject(questionValue.getJsonValue());
      if (json.has("value")) {
        JSONObject value = json.getJSONObject("value");
        if (value.has("radio")) {
          QuestionnaireUtils.setRadioValues(value.getJSONObject("radio"),
              questionFreeTextRadioRadioMoneyFreeTextSegmentedControl);
        }
        if (value.has("radio2")) {
          // The return value of setRadioValues for the second group is what decides the initial
          // visibility below.
          radioSelected = QuestionnaireUtils.setRadioValues(value.getJSONObject("radio2"), questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2);
        }
        if (value.has("money")) {
          QuestionnaireUtils.setMoneyValue(value.getJSONObject("money"), radioFreeTextRadioMoneyFreeTextMoneyEt);
        }
        if (value.has("freetext")) {
          QuestionnaireUtils.setFreeTextValue(value.getJSONObject("freetext"), radioFreeTextRadioMoneyFreeTextFreeTextEt);
        }
        if (value.has("freetext2")) {
          QuestionnaireUtils.setFreeTextValue(value.getJSONObject("freetext2"), radioFreeTextRadioMoneyFreeTextFreeTextEt2);
        }
      }
    } catch (JSONException e) {
      Timber.e(e);
    }

    // Segment 0, or no stored second group, shows the money layout, second free text and its
    // counter; any other value hides all three.
    if (radioSelected == 0) {
      radioFreeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
      radioFreeTextRadioMoneyFreeTextFreeTextEt2.setVisibility(View.VISIBLE);
      freeText2Counter.setVisibility(View.VISIBLE);
    } else {
      radioFreeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
      radioFreeTextRadioMoneyFreeTextFreeTextEt2.setVisibility(View.GONE);
      freeText2Counter.setVisibility(View.GONE);
    }

    // Keeps visibility in step with the second radio group at run time, using the same rule as on
    // load: segment 0 shows the money field and the second free text, and any other segment hides
    // them.
    questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2.addOnSegmentClickListener(segmentViewHolder -> {
      if (segmentViewHolder.getAbsolutePosition() == 0) {
        radioFreeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.VISIBLE);
        radioFreeTextRadioMoneyFreeTextFreeTextEt2.setVisibility(View.VISIBLE);
        freeText2Counter.setVisibility(View.VISIBLE);
      } else {
        radioFreeTextRadioMoneyFreeTextMoneyLinearLayout.setVisibility(View.GONE);
        radioFreeTextRadioMoneyFreeTextFreeTextEt2.setVisibility(View.GONE);
        freeText2Counter.setVisibility(View.GONE);
      }
    });

    // Each listener answers false to every select request, so tapping does not change the chosen
    // segment while the questionnaire is disabled.
    if (!isEnabled) {
      questionFreeTextRadioRadioMoneyFreeTextSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
        @Override
        public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
          return false;
        }
      });
      questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
        @Override
        public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
          return false;
        }
      });
    }

    questionNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button is disabled here and this method never re-enables it; the button and progress
        // bar are passed to onSendQuestionnaire along with the result.
        progressBar.setVisibility(View.VISIBLE);
        questionNextButton.setEnabled(false);
        questionNextButton.setAlpha(.8f);

        // Use an executor to put this task on a background thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Now when the button is clicked we create a task to run on the background
        // thread.
        executor.execute(() -> {
          // The answer is rebuilt from the question's current stored value rather than from
          // questionValue, and the edits are applied to that parsed copy.
          String stringJson = question.getValue();
          boolean required = question.isRequired();

          // stopSkipQ takes the skipTo of the choice that was stored as selected, and startSkipQ
          // takes the skipTo of the choice now selected in the control. Either stays null if that
          // choice has no skipTo.
          String stopSkipQ = null;
          String startSkipQ = null;
          try {
            jsonObject = new JSONObject(stringJson);
            if (jsonObject.has("value")) {
              JSONObject jsonObjectValue = jsonObject.getJSONObject("value");

              // Get freetext value.
              if (radioFreeTextRadioMoneyFreeTextFreeTextEt != null) {
                if (jsonObjectValue.has("freetext")) {
                  if (!radioFreeTextRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                    jsonObjectValue.getJSONObject("freetext").put("text", radioFreeTextRadioMoneyFreeTextFreeTextEt.getText().toString());
                  } else {
                    jsonObjectValue.getJSONObject("freetext").put("text", JSONObject.NULL);
                  }
                } else {
                  JSONObject freeText = new JSONObject();
                  if (!radioFreeTextRadioMoneyFreeTextFreeTextEt.getText().toString().isEmpty()) {
                    freeText.put("text", radioFreeTextRadioMoneyFreeTextFreeTextEt.getText().toString());
                  } else {
                    freeText.put("text", JSONObject.NULL);
                  }
                  // When there is no "freetext" key, a new free-text block is added to the existing
                  // "value" object.
                  jsonObjectValue.put("freetext", freeText);
                }
              }

              if (jsonObjectValue.has("radio")) {
                if (jsonObjectValue.getJSONObject("radio").has("choices")) {
                  JSONObject radioObject = jsonObjectValue.getJSONObject("radio");
                  JSONArray radioChoices = radioObject.getJSONArray("choices");
                  for (int i = 0; i < radioChoices.length(); i++) {
                    // The old selection must be read before the same index is overwritten below.
                    // For example, if stored choice 1 (skipTo "q7") was selected and the user now
                    // picks choice 0 (skipTo "q3"), stopSkipQ is "q7" and startSkipQ is "q3".
                    if (radioChoices.getJSONObject(i).getInt("selected") == 1) {
                      if (radioChoices.getJSONObject(i).has("skipTo")) {
                        stopSkipQ = radioChoices.getJSONObject(i).getString("skipTo");
                      }
                    }
                    // If the control's last selected position matches no index, every choice ends
                    // up with selected 0.
                    if (i == questionFreeTextRadioRadioMoneyFreeTextSegmentedControl.getLastSelectedAbsolutePosition()) {
                      radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                      if (radioChoices.getJSONObject(i).has("skipTo")) {
                        startSkipQ = radioChoices.getJSONObject(i).getString("skipTo");
                      }
                    } else {
                      radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                    }
                  }
                }
              }

              // This stays -1 when "radio2" or its "choices" is missing or no index matches the
              // control. Since the check below is <= 0, money and freetext2 are then still saved.
              int radio2Choice = -1;
              if (jsonObjectValue.has("radio2")) {
                if (jsonObjectValue.getJSONObject("radio2").has("choices")) {
                  JSONObject radioObject = jsonObjectValue.getJSONObject("radio2");
                  JSONArray radioChoices = radioObject.getJSONArray("choices");
                  for (int i = 0; i < radioChoices.length(); i++) {
                    if (i == questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2.getLastSelectedAbsolutePosition()) {
                      radio2Choice = i;
                      radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 1);
                    } else {
                      radioObject.getJSONArray("choices").getJSONObject(i).put("selected", 0);
                    }
                  }
                }
              }

              // For example, if the second group is on choice 2, the money and freetext2 blocks
              // are not touched and keep whatever was stored before.
              if (radio2Choice <= 0) {
                // Get money value.
                if (radioFreeTextRadioMoneyFreeTextMoneyEt != null) {
                  if (jsonObjectValue.has("money")) {
                    if (!radioFreeTextRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                      // The typed text is converted by NumberUtils.parseAmount, and the currency
                      // is always written as "GBP", whether the amount is present or null.
                      jsonObjectValue.getJSONObject("money").put("amount", NumberUtils.parseAmount(radioFreeTextRadioMoneyFreeTextMoneyEt.getText().toString()));
                      jsonObjectValue.getJSONObject("money").put("currency", "GBP");
                    } else {
                      jsonObjectValue.getJSONObject("money").put("amount", JSONObject.NULL);
                      jsonObjectValue.getJSONObject("money").put("currency", "GBP");
                    }
                  } else {
                    // When no "money" block exists yet, a new one is built with the same amount
                    // and currency rules and added to "value".
                    JSONObject money = new JSONObject();
                    if (!radioFreeTextRadioMoneyFreeTextMoneyEt.getText().toString().isEmpty()) {
                      money.put("amount", NumberUtils.parseAmount(radioFreeTextRadioMoneyFreeTextMoneyEt.getText().toString()));
                    } else {
                      money.put("amount", JSONObject.NULL);
                    }
                    money.put("currency", "GBP");

                    jsonObjectValue.put("money", money);
                  }
                  jsonObject.put("required", required);
                }

                // Get freetext2 value.
                if (radioFreeTextRadioMoneyFreeTextFreeTextEt2 != null) {
                  if (jsonObjectValue.has("freetext2")) {
                    if (!radioFreeTextRadioMoneyFreeTextFreeTextEt2.getText().toString().isEmpty()) {
                      jsonObjectValue.getJSONObject("freetext2").put("text", radioFreeTextRadioMoneyFreeTextFreeTextEt2.getText().toString());
                    } else {
                      jsonObjectValue.getJSONObject("freetext2").put("text", JSONObject.NULL);
                    }
                  } else {
                    // The same null-for-empty rule as the first free text applies, creating
                    // "freetext2" when it is absent.
                    JSONObject freeText = new JSONObject();
                    if (!radioFreeTextRadioMoneyFreeTextFreeTextEt2.getText().toString().isEmpty()) {
                      freeText.put("text", radioFreeTextRadioMoneyFreeTextFreeTextEt2.getText().toString());
                    } else {
                      freeText.put("text", JSONObject.NULL);
                    }
                    jsonObjectValue.put("freetext2", freeText);
                  }
                }
              }
            }
            // "required" is written on the top-level object, beside "value" and not inside it.
            jsonObject.put("required", required);

            // The rule check is skipped if any JSON step above threw, for example a choice without
            // a "selected" key.
            if (questionActionListener != null) {
              questionActionListener.onCheckRadioRule(question, stopSkipQ, startSkipQ);
            }
          } catch (JSONException e) {
            Timber.e(e);
          }

          // This send runs even after a JSON error, so it then carries the partly updated or
          // earlier object.
          if (questionActionListener != null) {
            questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
          }
        });
        executor.shutdown();
      }
    });

    // The listeners above capture the bound views, so they act on the view returned here.
    return view;
  }
}
