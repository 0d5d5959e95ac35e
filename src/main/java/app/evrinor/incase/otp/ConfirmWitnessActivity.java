/*
 * Ties a locally stored witness row to the server's one-time-code check. onCreate builds an
 * authorized OTP client from the saved login token, then observes the witness for this document
 * and the signatory kept in preferences; the first non-null row delivered is kept in the witness
 * field and triggers sendWitnessCode. confirmWitness reads that same field, so a press before any
 * row has arrived only shows a message. When the server accepts the code, a copy of the row with
 * the current date as its last value is written on a background thread and the screen finishes.
 */
package app.evrinor.incase.otp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.R;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.OTPApi;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.roommodel.Witness;
import app.evrinor.incase.utilities.DialogUtils;

import com.chaos.view.PinView;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Shown after signing a witnessed (TR1) document: the server sends the witness of the chosen party
 * a one-time code to the contact details given for them, and the witness enters it here to confirm
 * they saw the signing. Once confirmed the witness is stored as signed and the screen returns to
 * the update.
 */
public class ConfirmWitnessActivity extends AppCompatActivity {

    /**
     * Its item count sets how many characters a code must have before confirmWitness sends it.
     */
    private PinView pinView;
    private OTPApi otpApi;
    /**
     * Null until the observer delivers a row; both network calls use its id, and later deliveries
     * never replace it.
     */
    private Witness witness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_witness);

        // Falls back to -1 when the extra is absent, and that value is still passed to the lookup.
        long documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        pinView = findViewById(R.id.pin_view_confirm_witness);
        Button confirmButton = findViewById(R.id.btn_confirm_witness);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // An empty token is used when no login has been saved.
        otpApi = IncaseApiClient.getAuthorizedInstance(sharedPref.getString("LOGIN_TOKEN", ""), false).getOTPApi();
        // Null when no signatory id was stored.
        String signatoryId = sharedPref.getString("SIGNATORY_UUID", null);

        // The code is sent once, for the first witness row delivered; later deliveries (e.g. after
        // the row is marked signed below) only refresh the field.
        DeskDrawer.getInstance(this).getWitnessBySignatoryId(documentId, signatoryId).observe(this, found -> {
            // A null delivery shows the message each time, but leaves a witness that was already
            // kept unchanged.
            if (found == null) {
                Toast.makeText(this, getString(R.string.witness_not_found), Toast.LENGTH_LONG).show();
            } else if (witness == null) {
                witness = found;
                sendWitnessCode();
            }
        });

        confirmButton.setOnClickListener(v -> confirmWitness());
    }

    private void sendWitnessCode() {
        // Only failures are reported; after a successful send the screen simply waits for the
        // code.
        otpApi.sendWitnessCode(witness.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(ConfirmWitnessActivity.this, getString(R.string.otp_send_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "Sending the witness code failed");
                Toast.makeText(ConfirmWitnessActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void confirmWitness() {
        // Covers a click that comes before the observer has delivered any row.
        if (witness == null) {
            Toast.makeText(this, getString(R.string.witness_not_found), Toast.LENGTH_LONG).show();
            return;
        }
        // A null text is treated as an empty code.
        String code = pinView.getText() == null ? "" : pinView.getText().toString();
        // For a view with six items, "123" has length 3, which is below 6, so nothing is sent.
        if (code.length() < pinView.getItemCount()) {
            Toast.makeText(this, getString(R.string.otp_code_incomplete), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        // The dialog is dismissed in both callbacks, so it closes whatever the outcome.
        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.otp_checking_code));
        otpApi.confirmWitness(witness.getId(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Witness w = witness;
                    // Every field is copied from the kept witness and only the last argument is
                    // new; the kept object itself is not changed.
                    Witness signed = new Witness(w.getId(), w.getName(), w.getEmail(), w.getTelephone_number(), w.getAddress(),
                            w.getTag(), w.getDocument_id(), w.getUpdate_id(), w.getUser_id(), w.getSignature_id(), new Date());
                    // The insert runs off the main thread on a new single-thread executor, and
                    // finish() below does not wait for it.
                    Executors.newSingleThreadExecutor().execute(() ->
                            AppDatabase.getDatabase(getApplicationContext()).witnessDao().insert(signed));
                    Toast.makeText(ConfirmWitnessActivity.this, getString(R.string.witness_confirmed), Toast.LENGTH_SHORT).show();
                    // The update screen lies below this one, so finishing returns to it.
                    finish();
                } else {
                    // A rejected code clears the field for another try; the kept witness stays and
                    // no new code is requested.
                    pinView.setText("");
                    Toast.makeText(ConfirmWitnessActivity.this, getString(R.string.otp_wrong_code), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network error the entered code stays in the field, so the user can press
                // confirm again.
                dialog.dismiss();
                Timber.e(t, "Confirming the witness failed");
                Toast.makeText(ConfirmWitnessActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }
}
