/*
 * Puts a server-checked code in front of the party choice for a document. onCreate reads the
 * document id, builds an authorized OTP client from the saved login token and, only on a first
 * creation, asks the server to send a code for that document. verifyCode waits until the PinView
 * is full, posts the code, and on success opens PartySelectionActivity with a copy of this
 * screen's extras, then finishes; a rejected code clears the field for another try.
 */
package app.evrinor.incase.otp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.PartySelectionActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.OTPApi;
import app.evrinor.incase.utilities.DialogUtils;

import com.chaos.view.PinView;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Guards a witnessed document: the server sends the user a one-time code, and only once the code
 * entered here checks does the user go on to choose their party, with the extras this screen got.
 */
public class OTPActivity extends AppCompatActivity {

    private PinView pinView;
    private OTPApi otpApi;
    /**
     * Read once in onCreate, -1 when the extra is missing, and used by both the send and the
     * verify call.
     */
    private long documentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        pinView = findViewById(R.id.pin_view_otp);
        Button verifyButton = findViewById(R.id.btn_otp_verify);

        String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "");
        otpApi = IncaseApiClient.getAuthorizedInstance(token, false).getOTPApi();

        // A recreated screen (e.g. after rotation) keeps the code already sent.
        if (savedInstanceState == null) {
            // Failures only show a toast; the verify button stays active either way.
            otpApi.sendDocumentCode(documentId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(OTPActivity.this, getString(R.string.otp_send_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Timber.e(t, "Sending the one-time code failed");
                    Toast.makeText(OTPActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                }
            });
        }

        verifyButton.setOnClickListener(v -> verifyCode());
    }

    private void verifyCode() {
        // A null text is treated as an empty code.
        String code = pinView.getText() == null ? "" : pinView.getText().toString();
        // For a view with six items, a five-character entry is stopped here with no request made.
        if (code.length() < pinView.getItemCount()) {
            Toast.makeText(this, getString(R.string.otp_code_incomplete), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        // Both callbacks dismiss this dialog before doing anything else.
        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.otp_checking_code));
        otpApi.verifyDocumentCode(documentId, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Intent intent = new Intent(OTPActivity.this, PartySelectionActivity.class);
                    // Copies every extra of the intent that started this screen, DOCUMENT_ID
                    // included, so party selection gets the same inputs.
                    intent.putExtras(getIntent());
                    // By the standard flag meanings, CLEAR_TOP closes whatever lies above an
                    // existing party selection in the task, and EXCLUDE_FROM_RECENTS keeps a task
                    // rooted here out of the recent apps list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    // Finishing means Back from party selection does not return to code entry.
                    finish();
                } else {
                    // The field is cleared, but no new code is sent; the user can type the same or
                    // a new code.
                    pinView.setText("");
                    Toast.makeText(OTPActivity.this, getString(R.string.otp_wrong_code), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Timber.e(t, "Checking the one-time code failed");
                Toast.makeText(OTPActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }
}
