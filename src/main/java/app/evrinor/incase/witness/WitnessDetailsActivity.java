/*
 * onCreate reads the document id and saved login, builds the witness API and observes the local
 * witness of the chosen signatory; the first witness seen triggers loadWitnessDetails, which fills
 * the form and keeps the server's record in witnessDetailsDto. That field is the shared state:
 * while it is null, each witness emission starts a load and Next is refused. saveWitnessDetails
 * checks the form, PATCHes a WitnessDetails built from the form plus the kept record, and on
 * success hands over to signature capture and finishes.
 */
package app.evrinor.incase.witness;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.R;
import app.evrinor.incase.SignatureCaptureActivity;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;
import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.WitnessApi;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.utilities.DialogUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Before a witnessed (TR1) document is signed, the signer gives the name, email, telephone number
 * and address of the person witnessing the signature. The witness belongs to the party chosen on
 * party selection (SIGNATORY_UUID). Details already on the server are filled in; the edited ones
 * are sent back, then signature capture opens.
 */
public class WitnessDetailsActivity extends AppCompatActivity {

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText telephoneEditText;
    private EditText houseNumberEditText;
    private EditText streetNameEditText;
    private EditText townEditText;
    private EditText postcodeEditText;

    private WitnessApi witnessApi;
    /**
     * Null until a load succeeds; holds the ids and signing data that the save copies back
     * unchanged.
     */
    private WitnessDetailsDto witnessDetailsDto;
    private long documentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_witness_details);

        // -1 when the extra is missing; the same id is used for the local lookup and passed on to
        // signature capture.
        documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        nameEditText = findViewById(R.id.et_witness_name);
        emailEditText = findViewById(R.id.et_witness_email);
        telephoneEditText = findViewById(R.id.et_witness_telephone);
        houseNumberEditText = findViewById(R.id.et_witness_house_number);
        streetNameEditText = findViewById(R.id.et_witness_street_name);
        townEditText = findViewById(R.id.et_witness_town);
        postcodeEditText = findViewById(R.id.et_witness_postcode);
        Button nextButton = findViewById(R.id.btn_witness_details_next);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // An empty token is used when no login was saved.
        witnessApi = IncaseApiClient.getAuthorizedInstance(sharedPref.getString("LOGIN_TOKEN", ""), false).getWitnessApi();
        // Null when no party was chosen.
        String signatoryId = sharedPref.getString("SIGNATORY_UUID", null);

        DeskDrawer.getInstance(this).getWitnessBySignatoryId(documentId, signatoryId).observe(this, witness -> {
            if (witness == null) {
                Toast.makeText(this, getString(R.string.witness_not_found), Toast.LENGTH_LONG).show();
            } else if (witnessDetailsDto == null) {
                loadWitnessDetails(witness.getId());
            }
        });

        nextButton.setOnClickListener(v -> saveWitnessDetails());
    }

    private void loadWitnessDetails(String witnessId) {
        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.loading_data));
        witnessApi.getWitnessDetails(witnessId).enqueue(new Callback<WitnessDetailsDto>() {
            @Override
            public void onResponse(Call<WitnessDetailsDto> call, Response<WitnessDetailsDto> response) {
                // Dismissed first on every path so the non-cancellable dialog never stays up.
                dialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    witnessDetailsDto = response.body();
                    nameEditText.setText(witnessDetailsDto.getName());
                    emailEditText.setText(witnessDetailsDto.getEmail());
                    telephoneEditText.setText(witnessDetailsDto.getTelephone_number());
                    CaseUpdateDocumentWitnessesAddressDto address = witnessDetailsDto.getAddress();
                    // Without an address on the server the address fields keep whatever they
                    // already show.
                    if (address != null) {
                        houseNumberEditText.setText(address.house_number);
                        streetNameEditText.setText(address.street_name);
                        townEditText.setText(address.town);
                        postcodeEditText.setText(address.postcode);
                    }
                } else {
                    Toast.makeText(WitnessDetailsActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<WitnessDetailsDto> call, Throwable t) {
                dialog.dismiss();
                Timber.e(t, "Loading the witness details failed");
                Toast.makeText(WitnessDetailsActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveWitnessDetails() {
        // Saving needs the loaded record for the witness id and the fields copied from it.
        if (witnessDetailsDto == null) {
            Toast.makeText(this, getString(R.string.witness_not_found), Toast.LENGTH_LONG).show();
            return;
        }
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String telephone = telephoneEditText.getText().toString().trim();
        // A name and at least one way of contact are required: a name with only a telephone number
        // passes, while no name, or a name with neither email nor telephone, is refused;
        // whitespace-only input counts as empty after the trim.
        if (name.isEmpty() || (email.isEmpty() && telephone.isEmpty())) {
            Toast.makeText(this, getString(R.string.witness_details_missing), Toast.LENGTH_LONG).show();
            return;
        }

        // All four address parts are always sent, as empty strings when left blank, rather than
        // leaving the address out.
        CaseUpdateDocumentWitnessesAddressDto address = new CaseUpdateDocumentWitnessesAddressDto();
        address.house_number = houseNumberEditText.getText().toString().trim();
        address.street_name = streetNameEditText.getText().toString().trim();
        address.town = townEditText.getText().toString().trim();
        address.postcode = postcodeEditText.getText().toString().trim();
        // Id, document, user, signature and signing time come unchanged from the loaded record;
        // only name, email, telephone and address come from the form.
        WitnessDetails witnessDetails = new WitnessDetails(witnessDetailsDto.getId(), address,
                witnessDetailsDto.getDocument_id(), witnessDetailsDto.getUser_id(), witnessDetailsDto.getSignature_id(),
                email, name, witnessDetailsDto.getSigned_at(), telephone);

        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.witness_details_saving));
        witnessApi.patchWitnessDetails(witnessDetailsDto.getId(), witnessDetails).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Intent intent = new Intent(WitnessDetailsActivity.this, SignatureCaptureActivity.class);
                    intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
                    intent.putExtra("DOCUMENT_ID", documentId);
                    // Passed through from this screen's intent, true when it was not given.
                    intent.putExtra("IS_TR1_DOCUMENT", getIntent().getBooleanExtra("IS_TR1_DOCUMENT", true));
                    // CLEAR_TOP closes the activities above a signature capture already on the
                    // back stack; the new screen is kept out of recents.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    // Finishing keeps back from returning to the saved form.
                    finish();
                } else {
                    // The form keeps its entries, so Next can be pressed again.
                    Toast.makeText(WitnessDetailsActivity.this, getString(R.string.witness_details_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Timber.e(t, "Saving the witness details failed");
                Toast.makeText(WitnessDetailsActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }
}
