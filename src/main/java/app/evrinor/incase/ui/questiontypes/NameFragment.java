/*
 * Shows a full-name question as four text fields (title, first, middle and last name) and sends
 * the answer when the next or finish button is pressed. The question comes from the arguments
 * Bundle or a constructor, and onAttach takes the host activity as the QuestionActionListener.
 * onCreateView fills the fields from the stored value and wires the button. On a click, a worker
 * thread builds the answer JSON from the question's stored value plus the current field text. It
 * then hands the answer to the listener, together with the progress bar and the button.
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
import app.evrinor.incase.apimodel.Updates.FullNameQuestionValue;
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

public class NameFragment extends Fragment {
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_name_title_et)
    EditText title;
    @BindView(R.id.question_name_et)
    EditText firstName;
    @BindView(R.id.question_middle_name_et)
    EditText middleName;
    @BindView(R.id.question_last_name_et)
    EditText surName;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    private View view;
    /**
     * Holds the last built answer, and each click replaces it; if the stored value cannot be
     * parsed, it keeps what it held before, which is at first an empty object.
     */
    private JSONObject jsonObject = new JSONObject();
    private Question question;
    private QuestionActionListener questionActionListener;

    /**
     * Puts the question into the arguments Bundle under "QUESTION", which onCreate reads back, so
     * the question is still there when the framework rebuilds the fragment.
     */
    public static NameFragment newInstance(Question question) {
        NameFragment fragment = new NameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QUESTION", question);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NameFragment() {
    }

    /**
     * A question set here is replaced in onCreate whenever arguments exist, and it is lost when
     * the framework rebuilds the fragment through the no-argument constructor.
     */
    public NameFragment(Question question) {
        this.question = question;
    }

    /**
     * A listener passed here is replaced in onAttach by the host activity, which must itself
     * implement QuestionActionListener.
     */
    public NameFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to be the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = ((QuestionActionListener) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("NAME", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_name, container, false);
        ButterKnife.bind(this, view);

        // question is read here without a check, so onCreate or a constructor must have set it
        // before the view is built.
        QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());
        TextView questionRequiredTextView = view.findViewById(R.id.questionnaire_required_text);
        questionRequiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            questionRequiredTextView.setText(R.string.summary_required_text);
        } else {
            questionRequiredTextView.setText(R.string.summary_optional_text);
        }

        //disable views if questionnaire is submitted
        boolean isEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // Enables or disables the whole inflated tree at once; when it is disabled, the next
        // button is also hidden, so no answer can be sent from this view.
        QuestionnaireUtils.setViewAndChildrenEnabled(this.view, isEnabled);
        if (isEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            // The button reads Finish on the activity's last question and Next otherwise.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        if (question != null) {
            // Parses the question's stored value into the name parts that prefill the fields.
            FullNameQuestionValue fullNameQuestionValue = new FullNameQuestionValue(question.getValue(), question.getId(), question.getName(),
                    question.getTags(), question.getType(), question.getQuestion(), question.isRequired(),
                    question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(),
                    question.getSkipToYes(), question.getSkipToNo());

            // The literal text "null" is treated like a missing value. Only the title check also
            // skips an empty string; the other fields accept it, which leaves them empty anyway.
            if (fullNameQuestionValue.getTitle() != null && !fullNameQuestionValue.getTitle().isEmpty() && !fullNameQuestionValue.getTitle().equals("null")) {
                title.setText(fullNameQuestionValue.getTitle());
            }
            if (fullNameQuestionValue.getFirstname() != null && !fullNameQuestionValue.getFirstname().equals("null")) {
                firstName.setText(fullNameQuestionValue.getFirstname());
            }
            if (fullNameQuestionValue.getMiddlename() != null && !fullNameQuestionValue.getMiddlename().equals("null")) {
                middleName.setText(fullNameQuestionValue.getMiddlename());
            }
            if (fullNameQuestionValue.getSurname() != null && !fullNameQuestionValue.getSurname().equals("null")) {
                surName.setText(fullNameQuestionValue.getSurname());
            }
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress, then dims and disables the button before the send starts, so a
                // second tap cannot queue another send; nothing in this fragment turns them back.
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                // Each click gets a new single-thread executor; shutdown below lets the queued
                // task finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    String value = question.getValue();
                    boolean required = question.isRequired();
                    // The bound views are null after unbinding, so the answer is rebuilt only
                    // while they exist; otherwise jsonObject keeps its earlier content and is
                    // still passed on.
                    if (title != null && firstName != null && middleName != null && surName != null) {
                        try {
                            // Starts from the stored question JSON so that its other keys are
                            // kept, then overwrites "value" and "required".
                            jsonObject = new JSONObject(value);
                            JSONObject jsonObjectValue = new JSONObject();
                            // The blank test uses trimmed text, but the untrimmed text is stored:
                            // " Ann " is saved as " Ann ", while "   " becomes JSON null. An
                            // example "value" is
                            // {"title":null,"first_name":"Ann","middle_names":null,"last_name":"Lee"}.
                            if (!title.getText().toString().trim().equals("")) {
                                jsonObjectValue.put("title", title.getText().toString());
                            } else {
                                jsonObjectValue.put("title", JSONObject.NULL);
                            }
                            if (!firstName.getText().toString().trim().equals("")) {
                                jsonObjectValue.put("first_name", firstName.getText().toString());
                            } else {
                                jsonObjectValue.put("first_name", JSONObject.NULL);
                            }
                            if (!middleName.getText().toString().trim().equals("")) {
                                jsonObjectValue.put("middle_names", middleName.getText().toString());
                            } else {
                                jsonObjectValue.put("middle_names", JSONObject.NULL);
                            }
                            if (!surName.getText().toString().trim().equals("")) {
                                jsonObjectValue.put("last_name", surName.getText().toString());
                            } else {
                                jsonObjectValue.put("last_name", JSONObject.NULL);
                            }
                            jsonObject.put("value", jsonObjectValue);
                            jsonObject.put("required", required);
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                    if (questionActionListener != null) {
                        // Both callbacks run on the worker thread, and onNextClick is called
                        // before the answer is sent.
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                executor.shutdown();
            }
        });

        return view;
    }
}
