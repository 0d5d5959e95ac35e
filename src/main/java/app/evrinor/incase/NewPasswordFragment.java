/*
 * A login-pager page that sets a password through the link's token and email, then reports the
 * outcome to the host activity. The host supplies the token and email through the setters,
 * possibly before the view exists. The click handler validates both fields, disables the button
 * and posts one JSON request with the anonymous client. The response callback re-enables the UI,
 * stores the session on a 200 with a body, shows an error on 422, and always passes the status (or
 * -1 when there is no response) to the listener.
 */
package app.evrinor.incase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.apimodel.Login.LoginCredentialsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.roommodel.LoginCredentials;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login pager page 2, reached from the set-password link: the user chooses a password, which is
 * sent with the link's token and email. The HTTP status goes to the host; on 200 the reply's
 * credentials are stored as a login stores them, so the host can go on to case selection.
 */
public class NewPasswordFragment extends Fragment implements View.OnClickListener {

    private String token;
    private String email;

    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView errorTextView;
    private TextView emailTextView;
    private Button setPasswordButton;
    private ProgressBar spinner;

    /**
     * Set in onAttach and cleared in onDetach. Callbacks check it for null because a reply can
     * arrive after the host has gone.
     */
    private OnNewPasswordFragmentListener newPasswordFragmentListener;

    public NewPasswordFragment() {
        // Required empty public constructor
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The link's email, shown on the page so the user sees which account gets the password. */
    public void setEmail(String email) {
        this.email = email;
        // The setter may run before onCreateView. The stored email is then applied when the view
        // is created.
        if (emailTextView != null) {
            emailTextView.setText(email);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);
        passwordEditText = view.findViewById(R.id.et_new_password);
        confirmPasswordEditText = view.findViewById(R.id.et_new_password_confirm);
        errorTextView = view.findViewById(R.id.tv_new_password_error);
        emailTextView = view.findViewById(R.id.tv_new_password_email);
        emailTextView.setText(email);
        spinner = view.findViewById(R.id.new_password_spinner);
        setPasswordButton = view.findViewById(R.id.btn_set_new_password);
        setPasswordButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnNewPasswordFragmentListener) {
            newPasswordFragmentListener = (OnNewPasswordFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnNewPasswordFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        newPasswordFragmentListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        String password = passwordEditText.getText().toString();
        // Trimming is used only to reject an all-blank password. The untrimmed text is what gets
        // compared and sent.
        if (password.trim().isEmpty()) {
            showError(getString(R.string.new_password_empty));
            return;
        }
        // The comparison is exact, so a trailing space in only one field counts as a mismatch.
        if (!password.equals(confirmPasswordEditText.getText().toString())) {
            showError(getString(R.string.new_password_mismatch));
            return;
        }
        errorTextView.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        // Disabled while the request is in flight so repeated taps do not send it twice. Both
        // callbacks enable it again.
        setPasswordButton.setEnabled(false);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);
        // The confirmation is sent as the same string, since the two fields were already checked
        // to match.
        jsonObject.addProperty("password_confirmation", password);

        // No login token exists yet, so the anonymous client is used.
        UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();
        usersApi.setPassword(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                spinner.setVisibility(View.GONE);
                setPasswordButton.setEnabled(true);
                // A 200 with an empty body stores no session, but 200 is still reported to the
                // host. Other statuses besides 422 show no error on this page.
                if (response.code() == 200 && response.body() != null) {
                    saveSession(new Gson().fromJson(response.body(), LoginCredentialsDto.class));
                } else if (response.code() == 422) {
                    // The text view's context is used instead of the fragment's getString, which
                    // throws once the fragment is detached.
                    showError(errorTextView.getContext().getString(R.string.new_password_rejected));
                }
                if (newPasswordFragmentListener != null) {
                    newPasswordFragmentListener.onNewPasswordSetClick(response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                spinner.setVisibility(View.GONE);
                setPasswordButton.setEnabled(true);
                if (newPasswordFragmentListener != null) {
                    // -1 stands for a request that got no HTTP response at all.
                    newPasswordFragmentListener.onNewPasswordSetClick(-1);
                }
            }
        });
    }

    /**
     * Stores the session the way a login does (preferences, the single credentials row, the
     * authorised client) plus USER_ID. The caller waits for it, so the host finds the session in
     * place when it moves on.
     */
    private void saveSession(LoginCredentialsDto credentials) {
        // The application context is used for storage, so it does not depend on the host activity.
        Context context = errorTextView.getContext().getApplicationContext();
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putString("EMAIL", credentials.email)
                .putString("LOGIN_TOKEN", credentials.token)
                .putBoolean("LOGGED_IN", true)
                .putInt("USER_ID", credentials.id)
                .apply();

        AppDatabase db = AppDatabase.getDatabase(context);
        // Room work runs on a worker thread. shutdown plus an awaitTermination with no practical
        // limit then blocks the calling thread until the delete and insert are done. An interrupt
        // ends the wait early and is ignored.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // The table is cleared first so only the newest credentials row remains.
            db.loginCredentialsDao().deleteAll();
            db.loginCredentialsDao().insert(new LoginCredentials(credentials.id, credentials.email, credentials.token));
        });
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }

        // This is called only for its effect, and the returned client is not kept here.
        IncaseApiClient.getAuthorizedInstance(credentials.token, true);
    }

    private void showError(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }

    public interface OnNewPasswordFragmentListener {
        /**
         * Receives the HTTP status of the set-password call, or -1 when it failed without a
         * response.
         */
        void onNewPasswordSetClick(int verificationCode);
    }
}
