/*
 * A dialog that checks the entered passwords locally before any request: both fields filled and
 * the new one typed twice alike. Only then does onClick hide the inline error, show the progress
 * bar, disable the button and send a JSON body with the stored login token. Both callbacks undo
 * that busy state, and refusal turns a non-success response into the message to show.
 */
package app.evrinor.incase.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Users.ChangePasswordDto;
import app.evrinor.incase.networking.IncaseApiClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the logged in user change the password: the current one, the new one and the new one
 * again go to the authorized change-password call. Success toasts and closes; a refusal or a
 * connection problem toasts and keeps the dialog open.
 */
public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for strings, the preference file and toasts; toasts use it rather than the dialog, so
     * the success toast still shows after dismiss.
     */
    private final Activity activity;
    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private TextView errorTextView;
    private ProgressBar progressBar;
    private Button changeButton;

    public ChangePasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentPasswordEditText = findViewById(R.id.change_password_current);
        newPasswordEditText = findViewById(R.id.change_password_new);
        confirmPasswordEditText = findViewById(R.id.change_password_confirm);
        errorTextView = findViewById(R.id.change_password_error);
        progressBar = findViewById(R.id.change_password_progress);
        changeButton = findViewById(R.id.change_password_button);
        changeButton.setOnClickListener(this);
        // Cancel only dismisses; a request already enqueued keeps running and its callback still
        // updates these views.
        findViewById(R.id.change_password_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onClick(View view) {
        String currentPassword = currentPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        // Texts are compared untrimmed, so "abc " and "abc" count as different; an empty confirm
        // field with a filled new password falls through to the mismatch message.
        if (currentPassword.isEmpty() || newPassword.isEmpty()) {
            showError(activity.getString(R.string.change_password_empty));
            return;
        }
        if (!newPassword.equals(confirmPasswordEditText.getText().toString())) {
            showError(activity.getString(R.string.change_password_mismatch));
            return;
        }
        errorTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button stops a second request while one is pending; both callbacks enable
        // it again.
        changeButton.setEnabled(false);

        JsonObject body = new JsonObject();
        body.addProperty("current_password", currentPassword);
        body.addProperty("password", newPassword);
        // The confirmation is sent as newPassword itself, already checked equal to the confirm
        // field.
        body.addProperty("password_confirmation", newPassword);

        String token = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!");
        IncaseApiClient.getAuthorizedInstance(token, false).getUsersApi().changePassword(body).enqueue(new Callback<ChangePasswordDto>() {
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // the views directly.
            @Override
            public void onResponse(Call<ChangePasswordDto> call, Response<ChangePasswordDto> response) {
                progressBar.setVisibility(View.GONE);
                changeButton.setEnabled(true);
                // Any 2xx status counts as success; the body is not read.
                if (response.isSuccessful()) {
                    Toast.makeText(activity, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    String message = refusal(response);
                    showError(message);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }

            // Shows only a toast; the inline error stays hidden because onClick hid it before
            // sending.
            @Override
            public void onFailure(Call<ChangePasswordDto> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                changeButton.setEnabled(true);
                Toast.makeText(activity, R.string.connection_problem, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The backend's own message ("error": a list of messages or an object with "message"), else the general one. */
    private String refusal(Response<ChangePasswordDto> response) {
        try {
            // Examples: {"error":["A","B"]} gives "A" and {"error":{"message":"A"}} gives "A";
            // {"error":"A"}, an empty list, a missing error key or a null error body either throws
            // or falls through, ending at the general message.
            JsonElement error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("error");
            if (error.isJsonArray()) return error.getAsJsonArray().get(0).getAsString();
            if (error.isJsonObject()) return error.getAsJsonObject().get("message").getAsString();
        } catch (IOException | RuntimeException ignored) {
            // no body, or not one of those shapes
        }
        return activity.getString(R.string.change_password_failed);
    }

    private void showError(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
