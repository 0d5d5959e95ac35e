/*
 * Shows one questionnaire question as a segmented single choice plus a free-text field, fills both
 * from the question's stored JSON, and on Next writes the chosen option and the text back into
 * that JSON before passing it on. The Question arrives through a constructor or through the
 * "QUESTION" argument read in onCreate, and the QuestionActionListener through a constructor or
 * onAttach. onCreateView binds the views, restores the saved state and wires the listeners. The
 * hosting activity must be a QuestionnaireActivityNew, which decides whether the form is editable
 * and whether this is the last question. Each Next click rebuilds the shared jsonObject field on a
 * worker thread, runs the skip rule check and then hands the result to onSendQuestionnaire.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Updates.CombinedTypeQuestionValue;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.QuestionnaireUtils;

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

public class RadioFreeTextFragment extends Fragment {

  /**
   * Must be set before onCreateView runs, since that method dereferences it immediately.
   */
  private Question question;
  /**
   * Replaced on every Next click by the worker thread and then handed to onSendQuestionnaire.
   */
  private JSONObject jsonObject = new JSONObject();
  /**
   * May be set by a constructor, but onAttach overwrites it with the attaching context.
   */
  private QuestionActionListener questionActionListener;
  private View view;

  @BindView(R.id.question_next_button)
  Button questionNextButton;

  @BindView(R.id.questionnaire_question)
  TextView questionTextView;

  @BindView(R.id.questionnaire_radio_free_text_et)
  EditText radioFreeTextEditText;

  @BindView(R.id.question_radio_free_text_selector)
  SegmentedControl<String> questionRadioSegmentedControl;

  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;

  /**
   * Used by newInstance and when the fragment is recreated; the question then comes from the
   * arguments.
   */
  public RadioFreeTextFragment() {
    // Required empty public constructor
  }

  public RadioFreeTextFragment(Question question) {
    this.question = question;
  }

  /**
   * Neither this constructor nor the one above stores the question in arguments, so onCreate
   * leaves it as given.
   */
  public RadioFreeTextFragment(Question question,
      QuestionActionListener questionActionListener) {
    this.question = question;
    this.questionActionListener = questionActionListener;
  }

  /**
   * Stores the question under "QUESTION" so onCreate can read it back, including after the
   * fragment is recreated.
   */
  public static RadioFreeTextFragment newInstance(Question question) {
    RadioFreeTextFragment fragment = new RadioFreeTextFragment();
    Bundle args = new Bundle();
    args.putSerializable("QUESTION", question);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any context that does not implement QuestionActionListener fails at once with a
    // RuntimeException.
    if (context instanceof QuestionActionListener) {
      questionActionListener = (QuestionActionListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement onQuestionFragmentListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When arguments exist, they replace any question passed to a constructor.
    if (getArguments() != null) {
      question = (Question) getArguments().getSerializable("QUESTION");
    }
    Log.d("FREETEXT", "CREATE");
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.question_radio_freetext, container, false);
    // Fills the @BindView fields; every field use below depends on this call coming first.
    ButterKnife.bind(this, view);

    String questionText = question.getQuestion();
    QuestionnaireUtils.setQuestionTextView(questionTextView, questionText);

    // The required or optional label is always shown, with its text picked by isRequired.
    TextView requiredTextView = view.findViewById(R.id.questionnaire_required_text);
    requiredTextView.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      requiredTextView.setText(R.string.summary_required_text);
    } else {
      requiredTextView.setText(R.string.summary_optional_text);
    }
    // The cast throws ClassCastException if the fragment is hosted by any other activity.
    boolean isQuestionnaireEnabled =
        ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
    // When the questionnaire is not editable, the whole view tree is disabled and Next is hidden
    // below.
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

    // Only getJsonValue of this wrapper is read here, for display, whereas the Next handler parses
    // question.getValue() directly.
    CombinedTypeQuestionValue combinedTypeQuestionValue =
        new CombinedTypeQuestionValue(question.getValue(), question.getId(),
            question.getName(), question.getTags(), question.getType(),
            question.getQuestion(), question.isRequired(), question.getInformation(),
            question.isRule(), question.isEnabled(), question.getSkipTo(),
            question.getSkipToYes(), question.getSkipToNo());

    // Stays 0 when there is no radio entry or parsing fails, which leaves the free-text field
    // visible.
    int selectedPos = 0;

    // Clearing first stops segments from piling up when the view is created again.
    questionRadioSegmentedControl.removeAllSegments();

    try {
      JSONObject jsonObject = new JSONObject(combinedTypeQuestionValue.getJsonValue());
      if (jsonObject.has("value")) {
        JSONObject json = jsonObject.getJSONObject("value");
        if (json.has("radio")) {
          // setRadioValues fills the control and returns the position it reports as selected, used
          // below for visibility.
          selectedPos =
              QuestionnaireUtils.setRadioValues(json.getJSONObject("radio"),
                  questionRadioSegmentedControl);
        }
        if (json.has("freetext")) {
          QuestionnaireUtils.setFreeTextValue(json.getJSONObject("freetext"),
              radioFreeTextEditText);
        }
      }
    } catch (JSONException e) {
      // A malformed value is only logged; the view still shows whatever was filled in before the
      // error.
      Timber.e(e);
    }

    // The text field is shown only for the first segment; for example a restored position of 2
    // hides it.
    if (selectedPos == 0) {
      radioFreeTextEditText.setVisibility(View.VISIBLE);
    } else {
      radioFreeTextEditText.setVisibility(View.GONE);
    }

    // Keeps the text field's visibility in step with taps, using the same position 0 rule as
    // above.
    questionRadioSegmentedControl.addOnSegmentClickListener(v -> {
      if (v.getAbsolutePosition() == 0) {
        radioFreeTextEditText.setVisibility(View.VISIBLE);
      } else {
        radioFreeTextEditText.setVisibility(View.GONE);
      }
    });

    // When not editable, every select request returns false, so the shown selection cannot change.
    if (!isQuestionnaireEnabled) {
      questionRadioSegmentedControl.setOnSegmentSelectRequestListener(
          new OnSegmentSelectRequestListener<String>() {
            @Override
            public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
              return false;
            }
          });
    }

    questionNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        // Showing progress and disabling Next guards against repeated clicks; both views are
        // passed to onSendQuestionnaire later.
        progressBar.setVisibility(View.VISIBLE);
        questionNextButton.setEnabled(false);
        questionNextButton.setAlpha(0.8f);

        // The JSON work and the send call run on a single worker; the click handler does not
        // wait for them.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        // A fresh single-thread executor is created on every click for this one task.
        ex.execute(() -> {

          // Starts from the stored value, not the screen; the screen state is read from the
          // control and the EditText.
          String combinedQuestionStr = question.getValue();
          boolean requiredFlag = question.isRequired();

          try {
            jsonObject = new JSONObject(combinedQuestionStr);
            String nextQuestionYes = null, nextQuestionNo = null;
            if (jsonObject.has("value")) {
              JSONObject json = jsonObject.getJSONObject("value");
              // Remains -1 when no choice index matches the control's last selected position or
              // there are no choices.
              int selectedPos = -1;
              if (json.has("radio")) {
                if (json.getJSONObject("radio").has("choices")) {
                  JSONObject choices = json.getJSONObject("radio");
                  JSONArray choicesArray = choices.getJSONArray("choices");
                  for (int i = 0; i < choicesArray.length(); i++) {
                    // Choice i's old "selected" flag is read before this iteration overwrites it,
                    // so nextQuestionYes comes from the previously saved choice; if several were
                    // saved as 1, the last one wins. A choice without "selected" makes getInt
                    // throw, ending the loop.
                    if (choicesArray.getJSONObject(i).getInt("selected") == 1
                        && choicesArray.getJSONObject(i).has("skipTo")) {
                      nextQuestionYes = choicesArray.getJSONObject(i).getString("skipTo");
                    }
                    // Example: saved choice 1 has skipTo "A" and the user now picks 2 with skipTo
                    // "B", giving nextQuestionYes "A", nextQuestionNo "B", and flags 0,0,1.
                    if (i == questionRadioSegmentedControl.getLastSelectedAbsolutePosition()) {
                      jsonObject.getJSONObject("value")
                          .getJSONObject("radio")
                          .getJSONArray("choices")
                          .getJSONObject(i)
                          .put("selected", 1);
                      selectedPos = i;
                      if (choicesArray.getJSONObject(i).has("skipTo")) {
                        nextQuestionNo = choicesArray.getJSONObject(i).getString("skipTo");
                      }
                    } else {
                      jsonObject.getJSONObject("value")
                          .getJSONObject("radio")
                          .getJSONArray("choices")
                          .getJSONObject(i)
                          .put("selected", 0);
                    }
                  }
                }
              }
              // Free text is only kept when the first choice or no choice is selected
              if (selectedPos <= 0 && radioFreeTextEditText != null) {
                if (json.has("freetext")) {
                  // Blank or whitespace-only input is saved as JSON null; any other input is saved
                  // untrimmed.
                  if (!radioFreeTextEditText.getText().toString().trim().equals("")) {
                    json.getJSONObject("freetext")
                        .put("text", radioFreeTextEditText.getText().toString());
                  } else {
                    json.getJSONObject("freetext").put("text", JSONObject.NULL);
                  }
                } else {
                  JSONObject freeText = new JSONObject();
                  if (!radioFreeTextEditText.getText().toString().trim().equals("")) {
                    freeText.put("text", radioFreeTextEditText.getText().toString());
                  } else {
                    freeText.put("text", JSONObject.NULL);
                  }
                  // When there is no freetext entry, one is added to the existing value, so any
                  // radio data in it is kept.
                  json.put("freetext", freeText);
                }
              }
            }

            // If parsing threw earlier, this line is skipped and jsonObject keeps its previous
            // value, an empty object on the first click.
            jsonObject.put("required", requiredFlag);

            if (questionActionListener != null) {
              // Runs before the send; either skip target may be null when the matching choice has
              // no skipTo.
              questionActionListener.onCheckRadioRule(question, nextQuestionYes, nextQuestionNo);
            }
          } catch (JSONException e) {
            Timber.e(e);
          }

          // Runs even after a JSONException, and receives the progress bar and the button that
          // were disabled above.
          if (questionActionListener != null) {
            questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar,
                questionNextButton);
          }
        });
        // shutdown does not cancel the task already queued; it lets the thread end once that task
        // finishes.
        ex.shutdown();
      }
    });

    return view;
  }
}
