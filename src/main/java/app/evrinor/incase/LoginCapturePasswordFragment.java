/*
 * Collects the user's password in the second step of the login flow and hands it to the host
 * activity, and starts a password reset for the email saved in preferences. The host must
 * implement the nested callback interface. It is captured in onAttach and cleared in onDetach, and
 * every hand-off to the host goes through it. Login fires from the button or from the keyboard's
 * Enter or Done action, and both paths go through onClick.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.evrinor.incase.apimodel.Login.EmailDto;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCapturePasswordFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    LoginCapturePasswordFragmentLogMeInClickedCallback capturePasswordListener;
    private View view;

    public LoginCapturePasswordFragment() {
    }

    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static LoginCapturePasswordFragment newInstance(String param1, String param2) {
        LoginCapturePasswordFragment fragment = new LoginCapturePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // ADJUST_PAN makes the window shift so the focused password field stays above the
        // keyboard, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_capture_password, container, false);
        Button loginButton = view.findViewById(R.id.btn_log_me_in);
        loginButton.setOnClickListener(this);

        TextView forgotPassword = view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(v -> {

            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Reads the email saved in the app's private preferences file, and falls back to the
            // string "EMAIL" when the key is absent.
            String email = preferences.getString("EMAIL", "EMAIL");

            UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

            JsonObject object = new JsonObject();
            object.addProperty("email", email);

            // Sends {"email": <saved email>} with the org identifier. Enqueue runs the call off
            // the UI thread and Retrofit delivers the callback on the main thread, so the fragment
            // may already be detached when it arrives.
            usersApi.verifyUser(object, OrgIdentifier.ORG_IDENTIFIER).enqueue(new Callback<EmailDto>() {
                @Override
                public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
                    // Only a sent email leads on to the page that says it was sent. Once the user
                    // has left, nothing is shown.
                    if (response.isSuccessful() && capturePasswordListener != null) {
                        capturePasswordListener.onForgotPasswordClicked();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.connection_problem, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<EmailDto> call, Throwable t) {
                    // A network or conversion failure shows the same connection toast as an
                    // unsuccessful response, and only while an activity is still attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.connection_problem, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText password = view.findViewById(R.id.et_password);
        password.setOnEditorActionListener((v, actionId, event) -> {
            // Enter or the IME Done action submits the same way as tapping the button. Returning
            // false leaves the event unconsumed, so the keyboard's default handling still runs.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                onClick(view);
            }
            return false;
        });

    }

    public void onButtonPressed(String password) {
        if (capturePasswordListener != null) {
            capturePasswordListener.onLogMeInClicked(password);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface; any other context makes
        // attachment fail with a RuntimeException.
        if (context instanceof LoginCapturePasswordFragmentLogMeInClickedCallback) {
            capturePasswordListener = (LoginCapturePasswordFragmentLogMeInClickedCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginCaptureEmailNextClickedCallback");
        }
    }

    @Override
    public void onDetach() {
        // The reset callbacks check this for null, so a late reply does not call into a detached
        // host.
        capturePasswordListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        EditText passwordEditText = view.findViewById(R.id.et_password);
        // Whitespace-only input is rejected: "   " trims to "" and shows the toast. A non-blank
        // password is passed on untrimmed, so " abc " arrives with its spaces.
        if (passwordEditText != null && !passwordEditText.getText().toString().trim().equals("")) {
            capturePasswordListener.onLogMeInClicked(passwordEditText.getText().toString());
            Button button = view.findViewById(R.id.btn_log_me_in);
            button.setActivated(false);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "You need to add your password", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The host implements this interface. onLogMeInClicked receives the password as typed, and
     * onForgotPasswordClicked is called only after the reset request succeeds.
     */
    public interface LoginCapturePasswordFragmentLogMeInClickedCallback {
        void onLogMeInClicked(String password);

        void onForgotPasswordClicked();
    }
}
