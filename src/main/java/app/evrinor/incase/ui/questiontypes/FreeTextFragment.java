/*
 * Presents one free-text question. It shows the question text and a required label, fills the
 * answer box from the stored value, and on Next or Finish builds an update object on a worker
 * thread and hands it to the QuestionActionListener. The host must be a QuestionnaireActivityNew
 * that implements QuestionActionListener.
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
import app.evrinor.incase.apimodel.Updates.FreetextQuestionValue;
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
 * Use the {@link FreeTextFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FreeTextFragment extends Fragment {

    private QuestionActionListener questionActionListener;
    private View view;
    private Question question;
    /**
     * Reassigned on each Next tap; if the text is null or parsing fails, the listener gets the
     * last assigned object, at first an empty one.
     */
    private JSONObject jsonObject = new JSONObject();

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.questionnaire_free_text_et)
    EditText editText;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    public FreeTextFragment() {
        // Required empty public constructor
    }

    public FreeTextFragment(Question question){
        this.question = question;
    }

    /**
     * The listener set here is replaced in onAttach, which takes the host context or throws.
     */
    public FreeTextFragment(Question question, QuestionActionListener listener){
        this.question = question;
        this.questionActionListener = listener;
    }

    /**
     * onCreate reads the Serializable argument back, including after the system recreates the
     * fragment.
     */
    public static FreeTextFragment newInstance(Question question) {
        FreeTextFragment fragment = new FreeTextFragment();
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
        if (getArguments() != null) {
            // Overrides any question passed to a constructor.
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("FREETEXT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_free_text, container, false);
        ButterKnife.bind(this, view);

        // Set question text
        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());

        // Show whether the question is required or optional
        TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        requiredText.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }

        // The cast throws if the host is not a QuestionnaireActivityNew; when the questionnaire is
        // disabled, every child view is disabled and Next is hidden.
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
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

        if (question != null) {
            // The wrapper is built from every field of the question, but only its text value is
            // used here.
            FreetextQuestionValue freetextQuestionValue =new FreetextQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(),
                    question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

            // Pre-filling is skipped for a missing value and for the literal string "null".
            if (freetextQuestionValue.getTextValue() != null && !freetextQuestionValue.getTextValue().equals("null")) {
                editText.setText(freetextQuestionValue.getTextValue());
            }
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling and dimming Next block a second send while one runs; this class never
                // re-enables the button, and the listener receives it.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);

                // The text is read on the UI thread before the task starts, so the worker does not
                // touch editText.
                final String text = editText != null ? editText.getText().toString() : null;
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    String questionValue = question.getValue();
                    boolean required = question.isRequired();
                    // Create question update object
                    if (text != null) {
                        try {
                            jsonObject = new JSONObject(questionValue);
                            JSONObject jsonTextValue = new JSONObject();
                            // Example: "  " trims to empty and is stored as {"text":null}, while "
                            // abc " is stored untrimmed as {"text":" abc "}.
                            if (!text.trim().equals("")) {
                                jsonTextValue.put("text", text);
                            } else {
                                jsonTextValue.put("text", JSONObject.NULL);
                            }
                            // The parsed stored value keeps its other keys; only "value" is
                            // replaced and "required" set.
                            jsonObject.put("value", jsonTextValue);
                            jsonObject.put("required", required);
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }

                    // Called on the worker thread, even when no new object was built.
                    if (questionActionListener != null) {
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // shutdown lets the single queued task finish and then ends the thread.
                executorService.shutdown();
            }
        });

        return view;
    }
}
