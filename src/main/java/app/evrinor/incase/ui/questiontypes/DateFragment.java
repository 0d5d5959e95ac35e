/*
 * Shows one date question and sends the picked date. onCreate restores the Question from the
 * arguments. onCreateView fills in the question text, the required/optional label and the
 * Next/Finish button using the hosting QuestionnaireActivityNew, then sets the DatePicker to any
 * stored date. On Next, a one-task background thread copies the question's stored JSON and sets
 * "value" to {"date": ...} and "required". It then calls onNextClick and onSendQuestionnaire on
 * the listener. The host must implement QuestionActionListener, or attaching throws.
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
import app.evrinor.incase.apimodel.Updates.DateQuestionValue;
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

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DateFragment extends Fragment {

    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.datePicker1)
    DatePicker datePicker;
    /**
     * Bound from the layout, so the click handler and the listener share this same instance.
     */
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    /**
     * Holds the built answer, which each Next click replaces before sending.
     */
    private JSONObject jsonObject = new JSONObject();

    private Question question;
    /**
     * onAttach sets this to the host context, replacing any listener given to the constructor.
     */
    private QuestionActionListener questionActionListener;
    private View view;

    /**
     * The question is kept in the field and in the arguments, so it is restored by
     * onCreate after recreation.
     */
    public DateFragment(Question question) {
        this.question = question;
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        setArguments(args);
    }

    /**
     * Stores the question and arguments through the one-argument constructor, then keeps the
     * listener until onAttach.
     */
    public DateFragment(Question question, QuestionActionListener questionActionListener) {
        this(question);
        this.questionActionListener = questionActionListener;
    }

    // Required empty public constructor
    public DateFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given question.
     *
     * @return A new instance of fragment DateFragment.
     */
    public static DateFragment newInstance(Question question) {
        // The question field stays null here until onCreate reads it back from the arguments.
        DateFragment fragment = new DateFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement QuestionActionListener throws a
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
        // With no arguments, as after the empty constructor, question keeps its current value.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }

        Log.d("DATE", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.question_date, container, false);
        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

        //Set type (optional/required) text to textView
        TextView typeTextView = view.findViewById(R.id.questionnaire_required_text);
        typeTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            typeTextView.setText(R.string.summary_required_text);
        } else {
            typeTextView.setText(R.string.summary_optional_text);
        }

        // Casts the host to QuestionnaireActivityNew. A disabled questionnaire disables every view
        // and hides Next.
        boolean questionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        QuestionnaireUtils.setViewAndChildrenEnabled(view, questionnaireEnabled);

        if (questionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);
            if (((QuestionnaireActivityNew)getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Wraps the stored JSON value with the question's fields so DateQuestionValue can read
        // back a saved date. With no stored date, the picker keeps its own default.
        DateQuestionValue newDateValues = new DateQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(),  question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        if (newDateValues.getDate() != null) {
            Date date = newDateValues.getDate();

            // Calendar months are zero-based, as updateDate expects, so a stored date in March
            // gives month 2. The fields are read in the default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            datePicker.updateDate(year, month, day);
        }

        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                //Prevent double clicks on Next-button
                questionNextButton.setEnabled(false);
                //Make the button look disabled
                questionNextButton.setAlpha(.8f);

                //Build and send the answer on a single background thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // Reads the picker, builds the JSON and notifies the listener, all on the
                // executor's single thread.
                executor.execute(() -> {
                    String json = question.getValue();
                    boolean required = question.isRequired();

                    if (datePicker != null) {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();

                        Calendar date = Calendar.getInstance();
                        // Calendar.getInstance starts at the current moment and set changes only
                        // year, month and day. The time of day of the click therefore stays in
                        // newDate.
                        date.set(year, month, day);
                        final Date newDate = date.getTime();

                        try {
                            jsonObject = new JSONObject(json);
                            JSONObject valueObj = new JSONObject();
                            // The picked moment is formatted by DateUtils.toISO8601UTC and stored
                            // as a string under value.date. The question's other JSON keys are
                            // kept.
                            valueObj.put("date", DateUtils.toISO8601UTC(newDate));
                            jsonObject.put("value", valueObj);
                            jsonObject.put("required", required);
                        } catch (JSONException e) {
                            // A failure is only logged, and the send below still runs.
                            Timber.e(e);
                        }
                    }
                    if (questionActionListener != null) {
                        // onNextClick runs before onSendQuestionnaire, and both run on the
                        // background thread.
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                // shutdown lets the single thread end once this one task is done.
                executor.shutdown();
            }
        });

        return view;
    }
}
