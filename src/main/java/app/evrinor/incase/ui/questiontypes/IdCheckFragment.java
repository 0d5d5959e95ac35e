/*
 * Shows one identity-check question in a questionnaire and runs the identity-verification SDK for
 * it. The fragment reads the question's stored value to choose between a start button and a
 * continue button. Either button leads to loadApplicant, which creates an applicant on the server,
 * then to loadToken, which fetches an access token, and then to startKYCModule, which launches the
 * SDK. Both calls are asynchronous and chain through a callback. The IdCheckManager singleton
 * carries the applicant ids and token between these steps. When the SDK reports a pending or final
 * state, the fragment reloads the question from the Room database, adds the applicant data and a
 * completion time to its value, saves it, and sends it through the QuestionActionListener.
 */
package app.evrinor.incase.ui.questiontypes;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;
import app.evrinor.incase.apimodel.Updates.IdCheckQuestionValue;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.repositories.IdCheckManager;
import app.evrinor.incase.roommodel.Applicant;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionActionListener;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sumsub.sns.core.SNSActionResult;
import com.sumsub.sns.core.SNSMobileSDK;
import com.sumsub.sns.core.data.listener.SNSActionResultHandler;
import com.sumsub.sns.core.data.listener.SNSCompleteHandler;
import com.sumsub.sns.core.data.listener.SNSErrorHandler;
import com.sumsub.sns.core.data.listener.SNSStateChangedHandler;
import com.sumsub.sns.core.data.model.SNSCompletionResult;
import com.sumsub.sns.core.data.model.SNSSDKState;
import com.sumsub.sns.prooface.SNSProoface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class IdCheckFragment extends Fragment {

    /**
     * Filled in by ButterKnife.bind in onCreateView, so these views are null before that call.
     */
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.question_id_check_start_button)
    Button startIdCheckButton;
    @BindView(R.id.question_id_check_continue_button)
    Button continueIdCheckButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    private View view;
    /**
     * Set either by the three-argument constructor or by onAttach. onAttach replaces any value
     * passed to the constructor with the host activity.
     */
    private QuestionActionListener questionActionListener;

    private static final int KYC_REQUEST_CODE = 1;
    /**
     * Passed to the SDK builder as the flow name for the verification session.
     */
    private static final String FLOW_NAME = "Basic_mobile";

    /**
     * Replaced in the state handler with a fresh copy from the database, so later sends use the
     * stored value and not the one the fragment was created with.
     */
    private Question question;
    /**
     * Holds the last value parsed by the next button. If parsing fails, the previous object is
     * sent (at first, an empty one).
     */
    private JSONObject jsonObject = new JSONObject();
    private long questionnaireId;
    private Applicant applicant;

    /**
     * A public no-argument constructor is needed so the framework can recreate the fragment. After
     * recreation, the state comes only from the arguments read in onCreate.
     */
    public IdCheckFragment(){

    }

    public IdCheckFragment(long questionnaireId, Question question, QuestionActionListener questionActionListener){
        this.questionnaireId = questionnaireId;
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    public IdCheckFragment(Question question){
        this.question = question;
    }

    /**
     * The question and questionnaire id are stored as arguments. This lets onCreate restore them
     * however the fragment was created.
     */
    public static IdCheckFragment newInstance(long questionnaireId, Question question){
        IdCheckFragment idCheckFragment = new IdCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        args.putLong("QUESTIONNAIRE_ID", questionnaireId);
        idCheckFragment.setArguments(args);
        return idCheckFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares the shared IdCheckManager with the application context before any button can
        // use it.
        if (getActivity() != null) {
            IdCheckManager.getInstance().init(getActivity().getApplicationContext());
        }
        // Arguments overwrite whatever a constructor set. Without arguments, the constructor
        // values stay in place.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
            questionnaireId = getArguments().getLong("QUESTIONNAIRE_ID");
        }
        Log.d("ID_CHECK_FRAGMENT", "CREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.question_id_check,
                container, false);

        ButterKnife.bind(this, view);

        // Set the question to the textView
        TextView questionTextView = view.findViewById(R.id.questionnaire_question);
        // Reading the question text assumes question is non-null here, so the fragment must come
        // from newInstance or a constructor that sets it.
        QuestionnaireUtils.setQuestionTextView(questionTextView, question.getQuestion());

        TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        requiredText.setVisibility(View.VISIBLE);
        if(question.isRequired()){
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }

        // Disable questionnaire if it's necessary
        boolean isQuestionnaireEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();

        // Enable or disable this view's elements
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isQuestionnaireEnabled);

        if(isQuestionnaireEnabled){
            // Check if this node is the last node
            questionNextButton.setVisibility(View.VISIBLE);
            // The last question shows "finish" instead of "next" on the same button. The button is
            // hidden completely when the questionnaire is disabled.
            boolean isLastQuestion = ((QuestionnaireActivityNew) getActivity()).isLastQuestion(question);
            if(isLastQuestion){
                questionNextButton.setText(R.string.btn_finish);
            } else{
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        // Create a new IdCheckQuestionValue based on the Question
        IdCheckQuestionValue idCheckQuestionValue = new IdCheckQuestionValue(
                question.getValue(),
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
                question.getSkipToNo()
        );

        // A stored applicant id means an ID check has already begun for this question. The local
        // applicant row is then looked up, and the manager is pointed at it.
        if(idCheckQuestionValue.getApplicantId() != null){
            AppDatabase database = AppDatabase.getDatabase(getContext());
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            applicant = null;
            // Room queries cannot run on the main thread, so the lookup runs on a single worker
            // thread.
            executorService.execute(() -> {
                applicant = database.applicantDao().getApplicantByApplicantId(idCheckQuestionValue.getApplicantId());
                if (applicant != null){
                    IdCheckManager.getInstance().setApplicant(idCheckQuestionValue.getApplicantId(), applicant.getId());
                }
            });
            executorService.shutdown();
            try {
                // Waiting without a time limit ensures applicant and the manager are set before
                // the buttons are set up. It blocks the calling thread until the query returns.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }

            continueIdCheckButton.setVisibility(View.VISIBLE);
            startIdCheckButton.setVisibility(View.GONE);

            // A completion time in the value marks a finished check. The continue button then
            // shows the completed label.
            if(idCheckQuestionValue.getCompletedAt() != null){
                continueIdCheckButton.setText(R.string.id_check_completed);
            } else {
                continueIdCheckButton.setText(R.string.continue_id_check);
            }
        } else {
            // With no applicant id, the shared manager's applicant is reset so that ids from an
            // earlier question are not reused. Only the start button is shown.
            IdCheckManager.getInstance().setApplicant(null, -1L);
            continueIdCheckButton.setText(R.string.start_id_check);
            continueIdCheckButton.setVisibility(View.GONE);
            startIdCheckButton.setVisibility(View.VISIBLE);
        }

        // The continue button is enabled at full opacity in both branches; showProgress and
        // hideProgress never change it.
        continueIdCheckButton.setEnabled(true);
        continueIdCheckButton.setAlpha(1);

        // Start a new ID check
        startIdCheckButton.setOnClickListener(v -> newClick());

        // Continuing also goes through loadApplicant. A new applicant request is sent to the
        // server before the SDK opens.
        continueIdCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplicant(new Runnable() {
                    @Override
                    public void run() {
                        startKYCModule();
                    }
                });
            }
        });

        /*************************************************************************/
        /********************* NEXT AND FINISH BUTTON ****************************/
        /*************************************************************************/
        // Set what happens when next question is clicked
        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set visible progress bar
                progressBar.setVisibility(View.VISIBLE);
                // Disable the button
                IdCheckFragment.this.questionNextButton.setEnabled(false);
                // The lowered alpha shows that the button is disabled while the value is sent.
                IdCheckFragment.this.questionNextButton.setAlpha(0.8F);

                // Create the question value
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // The value is parsed on a worker thread, which the caller does not wait for;
                // listener calls therefore run off the main thread.
                executorService.execute(() -> {

                    // The stored value is the question's whole JSON string, and it is sent as it
                    // is, with no changes.
                    String questionValue = question.getValue();
                    boolean isRequired = question.isRequired();

                    // An unparsable value is only logged, and the send still goes ahead with the
                    // previous jsonObject.
                    try {
                        jsonObject = new JSONObject(questionValue);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }

                    // If the callback exists, execute callback function
                    if(questionActionListener != null) {
                        // Take user to the next question
                        questionActionListener.onNextClick();

                        // Send the current value
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }

                });
                // Shutdown lets the worker thread end after its single task without blocking the
                // click handler.
                executorService.shutdown();
            }
        });

        return view;
    }

    /**
     * Fails fast when the host activity does not implement QuestionActionListener, since the
     * buttons and alerts call it without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onQuestionFragmentListener");
        }
    }

    /**
     * Builds the SDK with the token and token-expiration handler currently held by IdCheckManager,
     * and launches it. Nothing happens if the fragment has no activity.
     */
    private void startKYCModule() {
        // start sns flow
        if (getActivity() != null) {

            SNSActionResultHandler actionResultHandler = (actionId, actionType, result, extraData) -> {
                Timber.d("Action Result: actionId: " + actionId + ", answer: " + result);
                // Every SDK action result is logged and the SDK is told to continue.
                return SNSActionResult.Continue;
            };
            SNSErrorHandler errorHandler = exception -> Timber.d("The SDK throws an exception. Exception: %s", exception);
            // A one-element array lets both lambdas change the same flag. Set by the state
            // handler, it stops the completion handler from showing the leave alert a second time.
            final boolean[] pendingAlertShown = {false};

            SNSStateChangedHandler stateChangedHandler = (prevState, newState) -> {

                Timber.d("The SDK state was changed: " + prevState + " -> " + newState);

                if (newState instanceof SNSSDKState.Ready) {
                    Timber.d("SDK is ready");
                } else if (newState instanceof SNSSDKState.Failed.Unauthorized) {
                    Timber.e(((SNSSDKState.Failed.Unauthorized) newState).getException(), "Invalid token or a token can't be refreshed by the SDK. Please, check your token expiration handler");
                } else if (newState instanceof SNSSDKState.Failed.Unknown) {
                    Timber.e(((SNSSDKState.Failed.Unknown) newState).getException(), "Unknown error");
                } else if (newState instanceof SNSSDKState.Initial) {
                    Timber.d("No verification steps are passed yet");
                } else if (newState instanceof SNSSDKState.Incomplete) {
                    Timber.d("Some but not all verification steps are passed over");
                } else if (newState instanceof SNSSDKState.Pending) {
                    Timber.d("Verification is in pending state");
                } else if (newState instanceof SNSSDKState.FinallyRejected) {
                    Timber.d("Applicant has been finally rejected");
                } else if (newState instanceof SNSSDKState.TemporarilyDeclined) {
                    Timber.d("Applicant has been declined temporarily");
                } else if (newState instanceof SNSSDKState.Approved) {
                    Timber.d("Applicant has been approved");
                }

                // Store and send the ID check result once it reaches pending or a final state
                if ((prevState instanceof SNSSDKState.Incomplete && newState instanceof SNSSDKState.Pending)
                        || (prevState instanceof SNSSDKState.TemporarilyDeclined && newState instanceof SNSSDKState.Pending)
                        || (prevState instanceof SNSSDKState.Initial && newState instanceof SNSSDKState.Pending)
                        || (newState instanceof SNSSDKState.Approved)
                        || (newState instanceof SNSSDKState.FinallyRejected)) {

                    startIdCheckButton.setVisibility(View.GONE);
                    IdCheckManager idCheckManager = IdCheckManager.getInstance();
                    // the identity service now holds the document's data: the passport page needs it
                    idCheckManager.getApplicantData();
                    // Every state change that passes re-reads the question, so the value written
                    // below builds on the latest stored copy.
                    AppDatabase database = AppDatabase.getDatabase(getActivity().getApplicationContext());
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(() -> {
                        question = database.questionsDao().getSyncQuestion(question.getId());
                    });
                    executorService.shutdown();

                    try {
                        // The JSON is built from the reloaded question, so this wait must finish
                        // first; otherwise the old copy would be used.
                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                        Thread.currentThread().interrupt();
                    }

                    try {
                        JSONObject currentJsondObject = new JSONObject(question.getValue());
                        // If the value has no "value" key, or that key is null, the object is
                        // saved and sent unchanged.
                        if (currentJsondObject.has("value") && !currentJsondObject.isNull("value")) {
                            JSONObject apiValue = currentJsondObject.getJSONObject("value");
                            apiValue.put("id", idCheckManager.getApplicantApiId());
                            apiValue.put("applicant_id", idCheckManager.getApplicant());
                            apiValue.put("device", "Android");
                            // Only final states get a completion time, while the pending states
                            // leave completed_at as it is. An existing non-null completed_at is
                            // kept, so repeated final events do not move it.
                            if(newState instanceof SNSSDKState.Approved || newState instanceof SNSSDKState.FinallyRejected){
                                if(apiValue.has("completed_at") && apiValue.get("completed_at") != JSONObject.NULL){
                                    apiValue.put("completed_at", apiValue.getString("completed_at"));
                                } else {
                                    apiValue.put("completed_at", DateUtils.toISO8601UTC(new Date()));
                                }
                            }
                            currentJsondObject.put("value", apiValue);
                        }
                        // The database write and the send run on another worker that nobody waits
                        // for. onSendQuestionnaire is therefore called off the main thread and
                        // after this handler has returned.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            database.questionsDao().updateValue(currentJsondObject.toString(), question.getId());
                            questionActionListener.onSendQuestionnaire(currentJsondObject, question, progressBar, questionNextButton);
                        });
                    } catch (JSONException e) {
                        Timber.e(e);
                    }

                    // The leave message appears only for the pending transitions. Pressing OK on
                    // it moves to the next question through the listener.
                    if(!(newState instanceof SNSSDKState.Approved) && !(newState instanceof SNSSDKState.FinallyRejected)){
                        pendingAlertShown[0] = true;
                        showAlert(getString(R.string.sumsub_sdk_leave_message));
                    }
                }
            };

            SNSCompleteHandler completionHandler = (result, prevState) -> {

                Timber.d("The SDK is finished. Result: " + result + " , State: " + prevState);

                // Abnormal terminations only have their exception logged; nothing is saved or
                // shown.
                boolean isSuccess = result instanceof SNSCompletionResult.SuccessTermination;
                if (isSuccess) {
                    Timber.d(result.toString());
                } else if (result instanceof SNSCompletionResult.AbnormalTermination) {
                    Throwable exception = (((SNSCompletionResult.AbnormalTermination) result).getException());
                    Timber.d(exception);
                }

                // Covers a session that ends while still pending without the state handler having
                // shown the alert. Example: the flag stays false, the result is a success, and the
                // state is Pending, so the alert shows.
                if (isSuccess && prevState instanceof SNSSDKState.Pending && !pendingAlertShown[0]) {
                    showAlert(getString(R.string.sumsub_sdk_leave_message));
                }
            };

            // The face-check module is the only extra module passed to the SDK.
            List modules = new ArrayList<>();
            modules.add(new SNSProoface());

            // Any failure while building or launching is only logged, and the user sees nothing.
            try {
                SNSMobileSDK sdk = new SNSMobileSDK.Builder(requireActivity(),
                        NetworkConfiguration.SUMSUB_API_ID_CHECK_URL,
                        FLOW_NAME)
                        .withAccessToken(
                                IdCheckManager.getInstance().getToken(),
                                IdCheckManager.getInstance().getTokenExpirationHandler()
                        )
                        .withModules(modules)
                        .withCompleteHandler(completionHandler)
                        .withErrorHandler(errorHandler)
                        .withStateChangedHandler(stateChangedHandler)
                        .withActionResultHandler(actionResultHandler)
                        .withDebug(true)
                        .build();
                sdk.launch();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which advances the questionnaire
     * and then closes the dialog.
     */
    private void showAlert(String message) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
        dlgAlert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_OK), (dialog, paramInt) -> {
                    questionActionListener.onNextClick();
                    dialog.dismiss();
                });

        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    /**
     * A new check runs the same chain as continuing: create the applicant, fetch the token, then
     * launch.
     */
    private void newClick() {
        loadApplicant(new Runnable() {
            @Override
            public void run() {
                startKYCModule();
            }
        });
    }

    /**
     * Requests an access token for the applicant id held in IdCheckManager and stores the token
     * there. The callback runs only when the response succeeds with a body.
     */
    private void loadToken(final Runnable callback) {

        if (getActivity() != null) {
            long userId = IdCheckManager.getInstance().getApplicantApiId();
            showProgress();
            // The authorized client uses the login token saved in the app's shared preferences
            // file, or the fixed default string when none is saved.
            IncaseApiClient.getAuthorizedInstance(getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .getString("LOGIN_TOKEN", "DEFAULT!!!"), false)
                    .getIdCheckApi()
                    .loadApplicantToken(userId)
                    .enqueue(new retrofit2.Callback<ApplicantDto>() {
                        @Override
                        public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {

                            hideProgress();

                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    IdCheckManager.getInstance().setToken(response.body().getToken());
                                    callback.run();
                                }
                            } else {
                                hideProgress();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApplicantDto> call, Throwable t) {
                            hideProgress();

                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server to create an applicant for this questionnaire, then calls loadToken with the
     * same callback. The SDK therefore launches only after both requests have succeeded.
     */
    private void loadApplicant(final Runnable callback) {

        long questionnaireId = this.questionnaireId;

        showProgress();
        IncaseApiClient.getAuthorizedInstance(getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!"), false)
                .getIdCheckApi()
                .createApplicant(questionnaireId)
                .enqueue(new retrofit2.Callback<ApplicantDto>() {
                    @Override
                    public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {

                        hideProgress();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The applicant ids are stored in IdCheckManager before loadToken
                                // runs, because loadToken reads getApplicantApiId from that same
                                // manager.
                                IdCheckManager.getInstance().setApplicant(
                                        response.body().getApplicant_id(),
                                        response.body().getId()
                                );
                                // Returns at once because the token request is queued. The
                                // database insert below therefore runs before the callback and the
                                // SDK launch.
                                loadToken(callback);
                                // Then store the applicant data to database
                                ApplicantDto applicantDto = response.body();
                                // The local row copies the server's ids, token, review status,
                                // user and questionnaire. The fourth field is always set to an
                                // empty string.
                                Applicant applicant = new Applicant(
                                        applicantDto.getId(),
                                        applicantDto.getApplicant_id(),
                                        applicantDto.getToken(),
                                        "",
                                        applicantDto.getReview_status(),
                                        applicantDto.getUser_id(),
                                        applicantDto.getQuestionnaire_id()
                                );
                                AppDatabase database = AppDatabase.getDatabase(getContext());
                                // Save this data to database
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.execute(() -> database.applicantDao().insert(applicant));
                                executorService.shutdown();
                                try {
                                    // Waits for the insert so the row exists when this callback
                                    // finishes, for example for the lookup made when the view is
                                    // next created.
                                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                } catch (InterruptedException e) {
                                    Timber.e(e);
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } else if (response.code() == 450) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.start_id_check_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApplicantDto> call, Throwable t) {
                        hideProgress();
                        // On a network failure, the token held by the manager is cleared so a
                        // stale one is not reused.
                        IdCheckManager.getInstance().clearToken();

                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Does nothing once the fragment is detached, since Retrofit callbacks can arrive after that.
     * It locks the start and next buttons while a request is running.
     */
    private void showProgress() {
        if (getContext() == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        startIdCheckButton.setEnabled(false);
        questionNextButton.setEnabled(false);
    }

    /**
     * Unlocks the start and next buttons again. Like showProgress, it skips all view work when
     * there is no context.
     */
    private void hideProgress() {
        if (getContext() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        startIdCheckButton.setEnabled(true);
        questionNextButton.setEnabled(true);
    }
    /**
     * Launches the SDK directly without loadApplicant or loadToken, so it uses the applicant and
     * token IdCheckManager already holds. The buttons are changed only when the views are bound.
     */
    public void openSumSubSDK(){
        if(continueIdCheckButton != null){
            continueIdCheckButton.setText(R.string.id_check_completed);
            startIdCheckButton.setVisibility(View.GONE);
            continueIdCheckButton.setVisibility(View.VISIBLE);
        }
        startKYCModule();
    }
}
