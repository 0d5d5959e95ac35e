/*
 * Shows a button that posts the email address saved in shared preferences to the users API's
 * verifyUser call, along with the organisation identifier. A click shows a spinner and disables
 * the button, then queues the request on the anonymous API client. When the request answers or
 * fails, the host is told the HTTP code (or -1 on failure), and the spinner and button are
 * restored. The host activity must implement PasswordResetFragmentCallback, which onAttach
 * enforces.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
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
 * Use the {@link PasswordResetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PasswordResetFragment extends Fragment implements View.OnClickListener {
  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;

  private ProgressBar spinner;
  private Button resendEmailButton;
  private View view;

  private PasswordResetFragmentCallback passwordResetFragmentListener;

  /**
   * Last code recorded by a callback: -1 before any answer and after a failure.
   */
  private int responseCode = -1;

  public PasswordResetFragment() {
    // Required empty public constructor
  }

  /**
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment PasswordResetFragment.
   */
  public static PasswordResetFragment newInstance(String param1, String param2) {
    PasswordResetFragment fragment = new PasswordResetFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment was built with the empty constructor instead of
    // newInstance.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_password_reset, container, false);
    spinner = view.findViewById(R.id.spinner);
    resendEmailButton = view.findViewById(R.id.resend_email_btn);
    resendEmailButton.setOnClickListener(this);

    return view;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Throws as soon as the fragment is attached to a host that cannot receive the result.
    if (context instanceof PasswordResetFragmentCallback) {
      passwordResetFragmentListener = (PasswordResetFragmentCallback) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement PasswordResetFragmentCallback");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The callbacks check this for null, so a reply that arrives after detach is not forwarded.
    passwordResetFragmentListener = null;
  }

  @Override
  public void onClick(View view) {
    // The spinner and disabled button stay until a callback restores them, which blocks repeat
    // clicks meanwhile.
    spinner.setVisibility(View.VISIBLE);
    resendEmailButton.setEnabled(false);
    sendResetRequest();
  }

  private int sendResetRequest() {
    // getActivity() must be non-null here, so the fragment has to be attached when the click
    // happens.
    SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    String userEmail = sharedPref.getString("EMAIL", "DEFAULT!!!");
    UsersApi usersApi = IncaseApiClient
              .getAnonymousInstance(false)
              .getUsersApi();
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("email", userEmail);

    usersApi.verifyUser(jsonObject, OrgIdentifier.ORG_IDENTIFIER)
        .enqueue(new Callback<EmailDto>() {
          @Override
          public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
            if (passwordResetFragmentListener != null) {
              passwordResetFragmentListener.onPasswordResetClick(response.code());
            }
            responseCode = response.code();
            spinner.setVisibility(View.GONE);
            resendEmailButton.setEnabled(true);
          }

          @Override
          public void onFailure(Call<EmailDto> call, Throwable t) {
            if (passwordResetFragmentListener != null) {
              passwordResetFragmentListener.onPasswordResetClick(-1);
            }
            responseCode = -1;
            spinner.setVisibility(View.GONE);
            resendEmailButton.setEnabled(true);
          }
        });


    // The request is asynchronous, so this returns the code stored before this call's callback
    // runs. The click handler ignores the return value; the result reaches the host through the
    // listener.
    return responseCode;
  }

  public interface PasswordResetFragmentCallback {
    void onPasswordResetClick(int responseCode);
  }
}
