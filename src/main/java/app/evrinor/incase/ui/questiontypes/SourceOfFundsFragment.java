/*
 * Shows a question that sends the user to a separate SourceOfFunds activity and records when that
 * check is done. onCreateView binds the views, sets the required or optional label, and enables or
 * disables everything according to the host activity. It also reads the question's stored value to
 * decide whether the start button shows the check as already completed. Pressing start first asks
 * the server to create a check and stores the returned questionnaire id; only then is the activity
 * launched with that id. A result code of 13 writes a completed_at timestamp into the question
 * JSON and hands it to the listener's onSendQuestionnaire, while 15 only shows an error toast. The
 * host must be a QuestionnaireActivityNew that implements QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.IdCheck.SourceOfFundsDto;
import app.evrinor.incase.apimodel.Updates.CombinedTypeQuestionValue;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.sourceoffunds.SourceOfFunds;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Fragment for question where user has to go solve Source of funds check
 */
public class SourceOfFundsFragment extends Fragment {

    /**
     * onCreateView dereferences this field, so it must be set either by a constructor or from the
     * "QUESTION" argument in onCreate.
     */
    private Question question;

    /**
     * This stays 0 until a create request succeeds. startSourceOfFundsCheck passes it to the
     * activity as "QUESTIONNAIRE_ID".
     */
    private long questionnaireId;

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    public static final int SOF_REQUEST_CODE = 114;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.question_source_of_funds_button)
    Button startSourceOfFundsButton;

    private View view;

    /**
     * This object is rebuilt in setQuestionToCompletedAndSendToApi and passed to
     * onSendQuestionnaire.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * onAttach replaces any listener given to the constructor with the host context.
     */
    private QuestionActionListener questionActionListener;

    /**
     * Android recreates fragments through the no-argument constructor. A question passed here is
     * lost on recreation, while one passed through newInstance's arguments is kept.
     */
    public SourceOfFundsFragment(Question question) {
        this.question = question;
    }

    public SourceOfFundsFragment(Question question, QuestionActionListener questionActionListener) {
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    public SourceOfFundsFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given question.
     */
    public static SourceOfFundsFragment newInstance(Question question) {
        // The question travels in the arguments Bundle under "QUESTION", which onCreate reads
        // back.
        SourceOfFundsFragment fragment = new SourceOfFundsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QUESTION", question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over a question set by a constructor.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
        Log.d("ATTACH", "CREATE");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_source_of_funds, container, false);

        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());

        // The label is always shown and only its text changes with question.isRequired().
        TextView mandatoryTextView = view.findViewById(R.id.questionnaire_required_text);
        mandatoryTextView.setVisibility(View.VISIBLE);

        if (question.isRequired())
            mandatoryTextView.setText(R.string.summary_required_text);
        else
            mandatoryTextView.setText(R.string.summary_optional_text);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();

        // When the questionnaire is disabled, the whole view tree is disabled and the next button
        // is hidden.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);
        if (isQuestionnaireEnabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            // The host decides whether this is the last question; if so, the button reads finish
            // instead of next.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question))
                questionNextButton.setText(R.string.btn_finish);
            else
                questionNextButton.setText(R.string.questionnaire_btn_next);
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Copies all fields of the question so that getJsonValue can produce the JSON string
        // parsed below.
        CombinedTypeQuestionValue questionValue = new CombinedTypeQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        try {
            JSONObject value = new JSONObject(questionValue.getJsonValue());
            // Without a "value" key, the start button keeps the text and state from the layout. If
            // "value" is JSON null, getJSONObject throws and the catch below has the same effect.
            if (value.has("value")) {
                JSONObject valueObject = value.getJSONObject("value");
                // Checking if 'completed_at' exist aka. if source of funds check has already been done
                if (valueObject.has("completed_at") && (!valueObject.has("completed_at") || valueObject.get("completed_at") != JSONObject.NULL)) {
                    startSourceOfFundsButton.setText(getResources().getString(R.string.source_of_funds_check_completed));
                    startSourceOfFundsButton.setEnabled(false);
                    startSourceOfFundsButton.setAlpha(0.5f);
                } else {
                    startSourceOfFundsButton.setText(getResources().getString(R.string.start_source_of_funds_check));
                    startSourceOfFundsButton.setEnabled(true);
                    startSourceOfFundsButton.setAlpha(1f);
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Start new source of funds check
        startSourceOfFundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The check is created on the server first, and the activity starts only from the
                 // success callback. So it is launched only after a successful create that
                 // returned a body.
                 createSourceOfFounds(new Runnable() {
                     @Override
                     public void run() {
                         startSourceOfFundsCheck();
                     }
                 });
            }
        });

        // Next Page on click
        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show progress bar
                progressBar.setVisibility(View.VISIBLE);
                // Disable button until Next page fragment loads
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.5f);

                // Next page
                if (questionActionListener != null) {
                    questionActionListener.onNextPageClick();
                }
            }
        });


        return view;
    }

    /**
     * Starts source of funds activity
     */
    private void startSourceOfFundsCheck() {
        // Starting through the fragment's startActivityForResult sends the result back to this
        // fragment's onActivityResult.
        Intent intent = new Intent(getActivity().getApplicationContext(), SourceOfFunds.class);
        intent.putExtra("QUESTIONNAIRE_ID", questionnaireId);

        startActivityForResult(intent, SOF_REQUEST_CODE);
    }

    /**
     * Creates a source of funds check on the server and stores the returned questionnaire id
     *
     * @param callback - Called when the request succeeded with a body
     */
    private void createSourceOfFounds(final Runnable callback) {
        // A detached fragment sends no request and shows no progress.
        if (getActivity() == null) return;
        showProgress();
        // The token is read from the app's private preferences under "LOGIN_TOKEN". A fixed
        // placeholder string is used when none is stored.
        String token = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!");
        JsonObject object = new JsonObject();
        // The request body is {"device":"mobile"}, sent for the questionnaire that owns this
        // question.
        object.addProperty("device", "mobile");

        // enqueue runs the request asynchronously. On Android, Retrofit delivers these callbacks
        // on the main thread, so they may arrive after the fragment has detached.
        IncaseApiClient.getAuthorizedInstance(token, false).getIdCheckApi().createSourceOfFunds(question.getQuestionnairesId(), object).enqueue(new Callback<SourceOfFundsDto>() {
            @Override
            public void onResponse(Call<SourceOfFundsDto> call, Response<SourceOfFundsDto> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    // A successful response with a null body hides the progress but neither stores
                    // an id nor starts the activity.
                    if (response.body() != null) {
                        questionnaireId = response.body().getQuestionnaire_id();
                        callback.run();
                    }
                } else {
                    hideProgress();

                    // The activity is checked because the fragment may have detached while the
                    // request was running.
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SourceOfFundsDto> call, Throwable t) {
                hideProgress();
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement QuestionActionListener throws at once.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    /**
     * Make next button in progress state -> disable button and show progressBar
     */
    private void showProgress() {

        // Without a context the view may already be gone, so the progress state is left untouched.
        if (getContext() == null) return;

        progressBar.setVisibility(View.VISIBLE);
        startSourceOfFundsButton.setEnabled(false);
        questionNextButton.setEnabled(false);
    }

    /**
     * Hide progress -> enable next button and hide progressBar
     */
    private void hideProgress() {

        // This also re-enables the start button, which createSourceOfFounds relies on after every
        // response or failure.
        if (getContext() == null) return;

        progressBar.setVisibility(View.GONE);
        startSourceOfFundsButton.setEnabled(true);
        questionNextButton.setEnabled(true);
    }

    /**
     * If source of funds has started, call this after
     * @param requestCode - Request code of activity
     * @param resultCode - Result code from activity (13 completed, 15 error)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than 13 or 15 for this request code, such as a cancel, are ignored.
        if (resultCode == 13 && requestCode == SOF_REQUEST_CODE) {
            /// SOURCE OF FUNDS Was finished. Setting question result to completed.
            setQuestionToCompletedAndSendToApi(false);

            startSourceOfFundsButton.setText(getResources().getString(R.string.source_of_funds_check_completed));
            startSourceOfFundsButton.setEnabled(false);
            startSourceOfFundsButton.setAlpha(0.5f);

            // Unlike the network callbacks, this uses getActivity() without a null check.
            Toast.makeText(getActivity().getApplicationContext(), "Source of funds check completed", Toast.LENGTH_SHORT).show();

        } else if (resultCode == 15 && requestCode == SOF_REQUEST_CODE) {
            Toast.makeText(getActivity().getApplicationContext(), "Source of funds check error, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method sets completed_at value that holds only info if source of funds check has been complete
     *
     * @param isNavigationQuestion -> if true, moves on to the next question first
     */
    private void setQuestionToCompletedAndSendToApi(boolean isNavigationQuestion) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The task runs on the executor's worker thread, so the listener methods below are called
        // off the main thread.
        executor.execute(() -> {

            String questionValue = question.getValue();
            boolean required = question.isRequired();
            boolean alreadyComplete = false;

            try {
                // If parsing fails, jsonObject keeps its previous content, an empty object on
                // first use. alreadyComplete stays false, so that object is what gets sent.
                jsonObject = new JSONObject(questionValue);

                // If the value object exists
                if (jsonObject.has("value") && jsonObject.get("value") != JSONObject.NULL) {

                    JSONObject valueObject = jsonObject.getJSONObject("value");

                    // Checking if 'completed_at' exist aka. if source of funds check has already been done
                    if (valueObject.has("completed_at") && valueObject.get("completed_at") != JSONObject.NULL) {
                        alreadyComplete = true;
                    } else {
                        valueObject.put("completed_at", DateUtils.toISO8601UTC(new Date()));
                    }

                } else {
                    // With no usable value, the result becomes for example
                    // {"value":{"completed_at":"<ISO-8601 UTC time>"},"required":true}.
                    JSONObject valueObject = new JSONObject();
                    valueObject.put("completed_at", DateUtils.toISO8601UTC(new Date()));
                    jsonObject.put("value", valueObject);
                }

                // The required flag is copied to the top level whatever branch was taken above.
                jsonObject.put("required", required);

            } catch (JSONException exception) {
                Timber.e(exception);
            }

            if (questionActionListener != null) {
                // When the flag is set, navigation is requested before the value is sent.
                if (isNavigationQuestion) questionActionListener.onNextClick();
                /**
                 * If question was already done previously, the value is not sent again
                 */
                if (!alreadyComplete) {
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            }
        });

        // shutdown followed by an unbounded awaitTermination makes the caller wait until the task
        // has finished. An interrupt ends the wait silently.
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {

        }
    }
}
