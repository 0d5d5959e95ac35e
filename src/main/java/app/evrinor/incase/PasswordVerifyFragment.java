/*
 * Shows the screen that follows a verification email, where the user can ask for the email again
 * or check whether the account is already set up. Both actions call the users API asynchronously
 * and toggle a spinner and the buttons while the request runs. The host activity supplies the
 * email body through setJsonEmailObject and can switch the screen to a failure message with
 * setVerificationFailedMessage. Results reach the host through PasswordVerifyFragmentCallback,
 * which onAttach requires and onDetach clears.
 */
package app.evrinor.incase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PasswordVerifyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PasswordVerifyFragment extends Fragment implements View.OnClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private View view;
    private Button resendEmailBtn;
    private ProgressBar progressBar;

    private Button alreadySetPasswordButton;

    private JsonObject jsonEmailObject;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * the network callbacks null-check it because a response can arrive after detachment.
     */
    private PasswordVerifyFragmentCallback passwordVerifyFragmentListener;

    /**
     * Contract the host activity must implement, since onAttach rejects any context that does not.
     */
    public interface PasswordVerifyFragmentCallback {
        void onVerificationEmailDone(int action);

        /**
         * code is the HTTP status of the checkEmail call, or -1 with a null emailObj when the
         * request failed without any response.
         */
        void onAlreadySetPasswordClick(int code, JsonObject emailObj);
    }

    public PasswordVerifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PasswordVerifyFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PasswordVerifyFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can re-create the fragment through the empty
        // constructor, with onCreate reading them back.
        PasswordVerifyFragment fragment = new PasswordVerifyFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setVerificationFailedMessage looks up text views on it later, so
        // that method only works once this has run.
        view = inflater.inflate(R.layout.fragment_password_verify, container, false);

        progressBar = view.findViewById(R.id.spinner);
        resendEmailBtn = view.findViewById(R.id.resend_email_btn);
        resendEmailBtn.setOnClickListener((e) -> {
            // Sends the object last stored by setJsonEmailObject, so the host must set it before
            // the user taps resend; both callbacks restore the spinner and button state.
            IncaseApiClient.getAnonymousInstance(false).getUsersApi().verifyUser(jsonEmailObject, OrgIdentifier.ORG_IDENTIFIER).enqueue(new Callback<EmailDto>() {
                @Override
                public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
                    progressBar.setVisibility(View.GONE);
                    resendEmailBtn.setEnabled(true);
                    // getActivity() is null if the response arrives after the fragment detached,
                    // so the toast is skipped once the user has left.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "New email verification has been sent!",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<EmailDto> call, Throwable t) {
                    resendEmailBtn.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "There was a problem with internet connection. " +
                                        "Please try again later",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        alreadySetPasswordButton = view.findViewById(R.id.already_verified_button);

        alreadySetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stay disabled while the check is in flight so a second tap cannot
                // start a parallel request; every callback path enables them again.
                progressBar.setVisibility(View.VISIBLE);
                resendEmailBtn.setEnabled(false);
                alreadySetPasswordButton.setEnabled(false);
                // Reads the address stored under RESEND_EMAIL in the app's private preferences; if
                // nothing is stored, an empty string is sent as the email.
                String email = getActivity().getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString("RESEND_EMAIL", "");

                UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();
                // This body is built fresh on each click and is the one handed back to the host on
                // a response.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("do_not_send_email", true);
                usersApi.checkEmail(jsonObject, OrgIdentifier.ORG_IDENTIFIER).enqueue(new Callback<EmailDto>() {
                    @Override
                    public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
                        progressBar.setVisibility(View.GONE);
                        resendEmailBtn.setEnabled(true);
                        alreadySetPasswordButton.setEnabled(true);
                        if (passwordVerifyFragmentListener != null) {
                            // The status code of any response is passed on together with the
                            // request body, so the host decides what the code means.
                            passwordVerifyFragmentListener.onAlreadySetPasswordClick(response.code(), jsonObject);
                        }
                    }

                    @Override
                    public void onFailure(Call<EmailDto> call, Throwable t) {
                        if (passwordVerifyFragmentListener != null) {
                            // There is no response here, so -1 stands for the failed request and
                            // no body is passed.
                            passwordVerifyFragmentListener.onAlreadySetPasswordClick(-1, null);
                        }
                        resendEmailBtn.setEnabled(true);
                        alreadySetPasswordButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        return view;
    }

    /**
     * The title and body change only when the new text is not blank. Null, empty or
     * whitespace-only text keeps the current value; for example "  " trims to "" and is skipped.
     * The resend button is hidden in every case.
     */
    public void setVerificationFailedMessage(String titleText, String message) {
        TextView mainTitle = view.findViewById(R.id.reset_verification_email_sent_tv);
        if (titleText != null && !titleText.trim().equals("")) {
            mainTitle.setText(titleText);
        }
        TextView emailBody = view.findViewById(R.id.reset_verification_email_sent_body_tv);
        if (message != null && !message.trim().equals("")) {

            emailBody.setText(message);
        }
        resendEmailBtn.setVisibility(View.GONE);
    }

    public void setJsonEmailObject(JsonObject jsonObject) {
        this.jsonEmailObject = jsonObject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes the fragment throw at attach time,
        // not at the first callback.
        if (context instanceof PasswordVerifyFragmentCallback) {
            this.passwordVerifyFragmentListener = (PasswordVerifyFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PasswordVerifyFragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving later do not call into an activity the fragment has
        // left.
        passwordVerifyFragmentListener = null;
    }

    @Override
    public void onClick(View view) {
        // Reports action code 1 to the host when a view that uses this fragment as its click
        // listener is tapped.
        passwordVerifyFragmentListener.onVerificationEmailDone(1);
    }
}
