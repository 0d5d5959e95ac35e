/*
 * Collects the email on the first login page and checks it with the users API, sending the trimmed
 * address and the organisation identifier. While the call runs, the input and button are disabled
 * and a spinner is shown. The callback re-enables them and reports the HTTP status code, or -1 on
 * a network failure, to the host through LoginCaptureEmailNextClickedCallback. The email is saved
 * in shared preferences after every response, and the user id after a successful one. A 401
 * replaces the stored login credentials with a token-less entry on a background thread.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.apimodel.Login.EmailDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCaptureEmailFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. The network callbacks check it for null because a
     * response can arrive after the fragment has detached.
     */
    LoginCaptureEmailNextClickedCallback mListener;

    /**
     * Kept so that onClick can find the widgets, even when it is invoked from the editor action.
     */
    private View view = null;
    private ProgressBar spinner;
    public interface LoginCaptureEmailNextClickedCallback{
        void onNextClicked(String emailText, int verificationCode, JsonObject emailObjectJson);
    }

    public static LoginCaptureEmailFragment newInstance(String param1, String param2) {
        LoginCaptureEmailFragment fragment = new LoginCaptureEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginCaptureEmailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        //this is used so the keyboard doesn't change the layout size of the activity
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_capture_email, container, false);
        Button button = view.findViewById(R.id.btn_email_next);
        button.setOnClickListener(this);
        spinner=(ProgressBar)view.findViewById(R.id.spinner);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditText)view.findViewById(R.id.et_email)).setOnEditorActionListener((view1, actionId, event) -> {
            // Enter or the Done action runs the same path as the Next button. Returning false
            // leaves the event unconsumed, so the keyboard still handles the action itself.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                onClick(view);
            }
            return false;
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the callback, otherwise attaching fails at once.
        if (!(context instanceof LoginCaptureEmailNextClickedCallback)) {
            throw new RuntimeException(context.toString() + " must implement LoginCaptureEmailNextClickedCallback");
        }

        mListener = (LoginCaptureEmailNextClickedCallback)context;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        spinner.setVisibility(View.VISIBLE);
        final EditText et = (EditText)view.findViewById(R.id.et_email);
        final String email = et.getText().toString().trim();

        final Button button = (Button)view.findViewById(R.id.btn_email_next);

        // Disabling both controls stops a second submission while a check is in flight. Every exit
        // path below re-enables them.
        et.setEnabled(false);
        button.setEnabled(false);

        // An empty address is rejected locally with a toast, and no request is made.
        if (!email.equals("")) {

            IncaseApiClient apiClient = IncaseApiClient.getAnonymousInstance(true);
            UsersApi usersApi = apiClient.getUsersApi();

            JsonObject emailObjectJson = new JsonObject();
            emailObjectJson.addProperty("email", email);
            Call<EmailDto> call = usersApi.checkEmail(emailObjectJson, OrgIdentifier.ORG_IDENTIFIER);
            // The application context and the preference key are captured now, because the
            // callback may run after the fragment has lost its activity.
            final Context appContext = getActivity().getApplicationContext();
            final String prefFileKey = getString(R.string.preference_file_key);
            call.enqueue(new Callback<EmailDto>() {
                @Override
                public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
                    // Stays -1 unless the response succeeds with a body. For example, a 401 with
                    // no usable body saves temporary credentials with user id -1.
                    int userID = -1;

                    SharedPreferences sharedPref;

                    sharedPref = appContext.getSharedPreferences(
                            prefFileKey, Context.MODE_PRIVATE);

                    if(response.isSuccessful() && response.body() != null) {
                        userID = response.body().getId();
                        sharedPref.edit().putInt("USER_ID", userID).apply();
                    }
                    spinner.setVisibility(View.GONE);
                    et.setEnabled(true);
                    button.setEnabled(true);
                    // The host receives the status code even for failures, and decides the page or
                    // alert from it.
                    if (mListener != null) {
                        // Passes the trimmed email that was checked, which the login then sends.
                        mListener.onNextClicked(email, response.code(), emailObjectJson);
                    }
                    // Both keys are written for every response code, after the host has been
                    // notified.
                    sharedPref.edit().putString("EMAIL", email).putString("RESEND_EMAIL", email).apply();
                    if(response.code() == 401) {
                        saveTempUserCredentials(email, userID);
                    }
                }
                @Override
                public void onFailure(Call<EmailDto> call, Throwable t) {
                    if (mListener != null) {
                        // A network failure passes code -1 and null JSON, with the field's current
                        // text, which is not trimmed.
                        mListener.onNextClicked(et.getText().toString(), -1, null);
                    }
                    et.setEnabled(true);
                    button.setEnabled(true);
                    spinner.setVisibility(View.GONE);
                }
                // The token is null, so LoginActivity's credentials observer keeps the login pages
                // instead of starting case selection. The delete and insert run in order on one
                // single-thread executor, off the main thread, and leave exactly this entry.
                private void saveTempUserCredentials(String email, int userId){
                    LoginCredentials loginCredentials = new LoginCredentials(userId, email, null);
                    // save credentials into DB
                    AppDatabase db = AppDatabase.getDatabase(appContext);
                    Executor myExecutor = Executors.newSingleThreadExecutor();
                    myExecutor.execute(() -> {
                        db.loginCredentialsDao().deleteAll();
                        db.loginCredentialsDao().insert(loginCredentials);
                    });
                }
            });
        } else {
            Toast toast = Toast.makeText(getContext(), "You need to add your email address", Toast.LENGTH_SHORT);
            toast.show();
            spinner.setVisibility(View.GONE);
            et.setEnabled(true);
            button.setEnabled(true);
        }
    }
}
