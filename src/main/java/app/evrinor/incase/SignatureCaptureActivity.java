/*
 * Captures a hand-drawn signature, trims it to its inked area, encodes it as PNG and submits it by
 * one of two routes chosen by the SIGNATURE_TYPE extra. For DOCUMENT, the document, dates,
 * signature and read-confirmation rows are loaded from the Room database on short-lived background
 * executors that the UI thread waits on. The values are then handed to the Documents repository
 * together with this activity. For QUESTIONNAIRE, the PNG is written to a file and posted as
 * multipart data to the questionnaire API, and a successful reply is written to the local database
 * before navigating back. The fields document, documentDates, documentSignature,
 * documentReadConfirmation and signedAt are shared between the click handler, the executor tasks
 * and updateDbSignatureFor, and openPreviousActivity rebuilds the way back from the launching
 * intent's extras.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.evrinor.incase.apimodel.Updates.QuestionnaireSignaturesDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.otp.ConfirmWitnessActivity;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentDates;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Activity in which a signature can be captured. It has a button to confirm the signature and image view to clear it.
 * It is used for documents and questionnaire signatures. If type DOCUMENT then ROOM DB is used. If QUESTIONNAIRE
 * SERVER API is used to send the signature. For any other type nothing happens.
 */
public class SignatureCaptureActivity extends AppCompatActivity {

    /**
     * Signature pad view. A rectangular control for user to sign
     */
    @BindView(R.id.signaturepad)
    SignaturePad signaturePad;
    /**
     * Button to confirm user signature.
     */
    @BindView(R.id.btn_sign)
    Button signButton;
    /**
     * Image view to clear the signature
     */
    @BindView(R.id.clear_signature_pad)
    ImageView clearSignaturePad;
    /**
     * Progress bar which is visible while handling signature on the server
     */
    @BindView(R.id.sign_progress_bar)
    ProgressBar signProgressBar;
    /**
     * Text view which informs the user about purpose of the activity
     */
    @BindView(R.id.tv_sign_above_here)
    TextView signAboveTextView;
    /**
     * TAG used for logging purposes
     */
    public static String TAG = "SignatureCaptureActivity";
    /**
     * Current signature date
     */
    private Date signedAt;
    /**
     * Document signature to add on the server and update in local database
     */
    private DocumentSignature documentSignature;
    /**
     * Document to update signature to
     */
    private Document document;
    /**
     * Dates of the document
     */
    private DocumentDates documentDates;
    /**
     * Read confirmation of the document
     */
    private DocumentReadConfirmation documentReadConfirmation;
    /**
     * Signature which needs to be handled. Possible DOCUMENT and QUESTIONNAIRE.
     */
    private String signatureType;

    /**
     * Called when the activity is created
     *
     * @param savedInstanceState Freezed state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The document or questionnaire id from the launching intent, -1 when absent; in the
        // questionnaire branch the same value is passed as the last argument of signQuestionnaire.
        long id = intent.getLongExtra("DOCUMENT_ID", -1);
        // The progress bar starts hidden and is only shown while a sign click is being handled.
        signProgressBar.setVisibility(View.GONE);
        // Receives which type of signature needs to be handled
        signatureType = getIntent().getStringExtra("SIGNATURE_TYPE");
        // Handles new user signature
        Log.d(TAG, "onCreate: setting onclick listener for the button");
        signButton.setOnClickListener(v -> {
            Log.d(TAG, "onClick: sign clicked");
            // Disables the pad, the sign button and the clear icon together, so a second click
            // cannot start another submission while this one is running.
            showProgressBar();
            // Trims the transparent edges around the signature
            Bitmap signatureBitMap;
            try {
                // An all-transparent pad makes trim ask for a zero-width bitmap, which
                // Bitmap.createBitmap rejects with IllegalArgumentException; that case becomes a
                // toast and the controls are enabled again.
                signatureBitMap = trim(signaturePad.getTransparentSignatureBitmap());
            } catch (IllegalArgumentException ex) {
                Toast.makeText(getApplication().getApplicationContext(), "Please check if the signature is visible and try again.", Toast.LENGTH_SHORT).show();
                hideProgressBar();
                return;
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // PNG keeps the transparent background around the strokes, and the quality argument
            // has no effect on this lossless format.
            signatureBitMap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            byte[] byteArray = bs.toByteArray();
            // Kept in a field because updateDbSignatureFor later writes this same instant to the
            // local signature row.
            signedAt = new Date();
            // Depending on signature type method needs to handle it's call
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The signatory name selects which party's rows are read; the fallback string is used
            // as the lookup value when no party is stored.
            String selectedSignatoryName = sharedPref.getString("SELECTED_PARTY_NAME", "DEFAULT!!!");
            AppDatabase db = AppDatabase.getDatabase(this);
            ExecutorService eService = Executors.newSingleThreadExecutor();
            sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            int userId = sharedPref.getInt("USER_ID", -1);
            // A type other than DOCUMENT or QUESTIONNAIRE, or a missing one, matches neither
            // branch, so the click sends nothing.
            if (signatureType != null && signatureType.equals("DOCUMENT"))
            {
                // Room queries run on a one-shot executor; shutdown followed by awaitTermination
                // blocks the UI thread until the task ends, so the four fields are filled before
                // the code below reads them.
                eService.execute(() ->
                {
                    document = db.documentDao().getSyncDocumentFor(id);
                    documentDates = db.documentDao().getSyncDatesFor(id, selectedSignatoryName);
                    documentSignature = db.documentDao().getSyncSignaturesFor(id, selectedSignatoryName);
                    documentReadConfirmation = db.documentDao().getSyncDocumentReadConfirmationFor(id, selectedSignatoryName);
                });
                eService.shutdown();
                try {
                    eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {

                }
                // The case update id and the document's own read time both come from the document
                // row just loaded.
                long dateTimeUnixId = document.getCaseUpdateId();
                Date readAtDateTime = document.getRead_at();
                sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The stored option may be null and is forwarded unchanged to the repository.
                String option = sharedPref.getString("SELECTED_OPTION", null);
                // When no dates row exists for the selected signatory, the document-wide row is
                // loaded instead; the signature and the read confirmation below use the same
                // fallback.
                if (documentDates == null) {
                    eService = Executors.newSingleThreadExecutor();
                    eService.execute(() -> documentDates = db.documentDao().getSyncDatesForDoc(id));
                    eService.shutdown();
                    try {
                        eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                Bundle extras = getIntent().getExtras();
                boolean isTr1Document = false;
                if (extras != null) {
                    isTr1Document = extras.getBoolean("IS_TR1_DOCUMENT");
                }
                // TR1 documents send no dates id even when a dates row was found, so a found row
                // with IS_TR1_DOCUMENT true still gives null here.
                String documentDatesId = (documentDates == null || isTr1Document) ? null : documentDates.getId();
                if (documentSignature == null) {
                    eService = Executors.newSingleThreadExecutor();
                    eService.execute(() -> documentSignature = db.documentDao().getSyncSignaturesForDoc(id));
                    eService.shutdown();
                    try {
                        eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                // Unlike the dates and read confirmation, the signature row is dereferenced
                // directly, so the signatory lookup or the document-wide fallback has to return a
                // row.
                String documentSignatureId = documentSignature.getId();
                if (documentReadConfirmation == null) {
                    eService = Executors.newSingleThreadExecutor();
                    eService.execute(() -> documentReadConfirmation = db.documentDao().getSyncDocumentReadConfirmationForDoc(id));
                    eService.shutdown();
                    try {
                        eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                // The read time starts as the document's read_at; a read confirmation with a
                // confirmedReadAt overrides it, and the confirmation id is sent only when a
                // confirmation row exists.
                String readConfirmationAt = DateUtils.toISO8601UTC(readAtDateTime);
                String readConfirmationId = null;
                if (documentReadConfirmation != null) {
                    Date acceptedAt = documentReadConfirmation.getConfirmedReadAt();
                    if (acceptedAt != null) {
                        readConfirmationAt = DateUtils.toISO8601UTC(acceptedAt);
                    }
                    readConfirmationId = documentReadConfirmation.getId();
                }
                // Hands the PNG bytes, the ids and the ISO 8601 UTC timestamps to the Documents
                // repository along with this activity; this branch itself neither hides the
                // progress bar nor navigates.
                Documents.getInstance(getApplicationContext()).signDocument(byteArray, id, dateTimeUnixId, null, null
                        , readConfirmationId, readConfirmationAt
                        , DateUtils.toISO8601UTC(signedAt), option, documentSignatureId, documentDatesId, this);
            }
            else if (signatureType != null && signatureType.equals("QUESTIONNAIRE")) {
                sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String token = sharedPref.getString("LOGIN_TOKEN", "DEFAULT!!!");
                // -1 is the value read when no questionnaire signatory is stored.
                long signatoryId = sharedPref.getLong("QUESTIONNAIRE_SIGNATORY_ID", -1);
                RequestBody signUserId = null;
                // Signatory id is only sent when one is stored
                if (signatoryId > -1) {
                    signUserId = RequestBody.create(String.valueOf(signatoryId), MediaType.parse("text/plain"));
                }

                // The multipart part is built from a File, so the bytes are first written to
                // signature.png under the app's files directory, replaced on each sign.
                File f = addSignatureToFile(byteArray);
                RequestBody reqFile = RequestBody.create(f,
                        MediaType.parse("image/png"));
                // The server receives the image as the form field signature with the file name
                // signature.png.
                MultipartBody.Part body = MultipartBody.Part.createFormData("signature", "signature.png", reqFile);
                // The device time zone id, such as Europe/London, travels alongside the UTC
                // signing time so both can be sent in one request.
                RequestBody timeZone = ApiUtils.createPartFromString(TimeZone.getDefault().getID());
                RequestBody currentTime = RequestBody.create(DateUtils.toISO8601UTC(signedAt), MediaType.parse("text/plain"));
                // Sends signature to the server
                IncaseApiClient.getAuthorizedInstance(token, false).getQuestionnnaireApi().signQuestionnaire(body, currentTime, timeZone, signUserId, id).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit delivers this callback on the main thread, so the toast can be
                        // shown here, while the database writes below move to a background
                        // executor.
                        if (response.isSuccessful()) {
                            Toast.makeText(getApplication().getApplicationContext(), "The signature has been sent", Toast.LENGTH_SHORT).show();
                            Executors.newSingleThreadExecutor().execute(() -> {

                                JsonObject json = response.body();

                                // Each value keeps its default (null dates, 0 signatures, id 0)
                                // when the response omits the key or sends JSON null for it.
                                Date completedAt = null, updatedAt = null;
                                int signatures = 0;
                                // This id is the questionnaire id taken from the response, and it
                                // shadows the intent's id inside this task.
                                long id  = 0;

                                if (json != null) {
                                    String completedAtStr = null, updatedAtStr = null;
                                    if (json.has("completed_at") && !json.get("completed_at").isJsonNull()) {
                                        completedAtStr = json.get("completed_at").getAsString();
                                    }
                                    if (json.has("updated_at") && !json.get("updated_at").isJsonNull()) {
                                        updatedAtStr = json.get("updated_at").getAsString();
                                    }
                                    if (json.has("signatures") && !json.get("signatures").isJsonNull()) {
                                        signatures = json.get("signatures").getAsInt();
                                    }
                                    if (json.has("id") && !json.get("id").isJsonNull()) {
                                        id = json.get("id").getAsLong();
                                    }

                                    Gson gson = new Gson();
                                    // Gson maps the whole response onto the DTO only when
                                    // questionnaire_signatures is present; each listed signature
                                    // then becomes a local row tied to the DTO's questionnaire id.
                                    if(json.has("questionnaire_signatures") && !json.get("questionnaire_signatures").isJsonNull()) {
                                        CaseUpdateQuestionnairesDto caseUpdateQuestionnairesDto = gson.fromJson(json, CaseUpdateQuestionnairesDto.class);

                                        if(caseUpdateQuestionnairesDto != null && caseUpdateQuestionnairesDto.getQuestionnaire_signatures() != null && !caseUpdateQuestionnairesDto.getQuestionnaire_signatures().isEmpty()) {
                                            for(QuestionnaireSignaturesDto questionnaireSignatureDto : caseUpdateQuestionnairesDto.getQuestionnaire_signatures()) {
                                                QuestionnaireSignature questionnaireSignature = new QuestionnaireSignature();
                                                questionnaireSignature.setId(questionnaireSignatureDto.getId());
                                                questionnaireSignature.setSigned(questionnaireSignatureDto.isSigned());
                                                questionnaireSignature.setUser_id(questionnaireSignatureDto.getUserId());
                                                questionnaireSignature.setFilename(questionnaireSignatureDto.getFilename());
                                                questionnaireSignature.setName(questionnaireSignatureDto.getName());
                                                questionnaireSignature.setPath(questionnaireSignatureDto.getPath());
                                                questionnaireSignature.setQuestionnaire_id(caseUpdateQuestionnairesDto.getId());

                                                // One row is inserted per listed signature, so a
                                                // three-entry list gives three inserts.
                                                db.questionnairesDao().insertQuestionnaireSignature(questionnaireSignature);
                                            }
                                        }



                                    }

                                    // Dates are parsed from their ISO 8601 UTC strings only when
                                    // the response carried them.
                                    if(completedAtStr != null) {
                                        completedAt = DateUtils.fromISO8601UTC(completedAtStr);
                                    }

                                    if(updatedAtStr != null) {
                                        updatedAt = DateUtils.fromISO8601UTC(updatedAtStr);
                                    }
                                }

                                // The questionnaire row with the response id gets the parsed dates
                                // and signature count; with an empty body this runs with null
                                // dates, 0 signatures and id 0.
                                db.questionnairesDao().updateQuestionnaireSignaturesCompletedAtUpdatedAt(completedAt, updatedAt, signatures, id);

                                // Navigation happens only after the local rows are written, so the
                                // screen opened next reads the updated questionnaire.
                                openPreviousActivity();

                            });

                        } else {
                            // On an error status the controls are enabled again and the drawing
                            // stays on the pad, so the user can retry without signing again.
                            Toast.makeText(getApplication().getApplicationContext(), "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A network failure is handled the same way as an error status.
                        Toast.makeText(getApplication().getApplicationContext(), "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
                        hideProgressBar();
                    }
                });
            }
        });

        // Clears the signature user created
        clearSignaturePad.setOnClickListener(view -> signaturePad.clear());

        // Sets default values of button
        signButton.setEnabled(false);
        // The button starts disabled and dimmed until the pad reports the first stroke.
        signButton.setAlpha(0.5f);

        // Checks if button needs to be enabled or disabled depending if there is a signature
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // The first stroke enables the button and restores its full opacity.
                signButton.setEnabled(true);
                signButton.setAlpha(1.0f);
            }

            // Nothing changes when a stroke ends, because the button was already enabled in
            // onStartSigning.
            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {
                // Clearing the pad through the clear icon disables the button again until the next
                // stroke.
                signButton.setEnabled(false);
                signButton.setAlpha(0.5f);
            }
        });
    }

    /**
     * Called when the screen goes to the activity. Determines which track needs to be sent
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A missing type sends no screen view; each of the two known types has its own screen
        // name.
        if (signatureType != null)
        {
            if (signatureType.equals("DOCUMENT")) {
                MyApplication.getInstance().trackScreenView("document_sign_document");
            } else if (signatureType.equals("QUESTIONNAIRE")) {
                MyApplication.getInstance().trackScreenView("questionnaire_sign");
            }
        }
    }

    /**
     * Creates a signature file
     * @param signature - user signature
     * @return the file with path where the signature app
     */
    private File addSignatureToFile(byte[] signature) {
        // A fixed name under the app's private files directory, so each call reuses the same
        // signature file.
        File file = new File(getFilesDir(), "signature.png");
        // The outcome of the delete is only logged, and the FileOutputStream below truncates an
        // existing file in any case.
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Timber.d("File successfully deleted");
            } else {
                Timber.d("Error while deleting the file");
            }
        }
        // A write failure is only logged; the file is returned anyway and may then be empty or
        // partly written.
        try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
            fos.write(signature);
        } catch (IOException e) {
            Timber.e(e, "Exception in photoCallback");
        }

        return file;
    }

    /**
     * Removes the transparent space around the drawn signature
     * @param source Bitmap of the signature
     * @return the part of the bitmap that contains the signature
     */
    public Bitmap trim(Bitmap source) {
        // The four bounds start at 0 and are filled by the scans below, which read the bitmap one
        // pixel at a time through getPixel.
        int maxWidth = source.getWidth();
        int maxHeight = source.getHeight();
        int maxLeft = 0;
        int maxRight = 0;
        int maxTop = 0;
        int maxBottom = 0;
        // Each scan stops once a non-zero position has been found
        for (int xx = 0; xx < maxWidth && maxLeft == 0; xx++) {
            for (int yy = 0; yy < maxHeight; yy++)
                if (source.getPixel(xx, yy) != Color.TRANSPARENT) {
                    maxLeft = xx;
                    break;
                }
        }
        for (int xx = maxWidth - 1; xx >= 0 && maxRight == 0; xx--) {
            for (int yy = 0; yy < maxHeight; yy++)
                if (source.getPixel(xx, yy) != Color.TRANSPARENT) {
                    maxRight = xx;
                    break;
                }
        }
        for (int yy = 0; yy < maxHeight && maxTop == 0; yy++) {
            for (int xx = 0; xx < maxWidth; xx++)
                if (source.getPixel(xx, yy) != Color.TRANSPARENT) {
                    maxTop = yy;
                    break;
                }
        }
        for (int yy = maxHeight - 1; yy >= 0 && maxBottom == 0; yy--) {
            for (int xx = 0; xx < maxWidth; xx++)
                if (source.getPixel(xx, yy) != Color.TRANSPARENT) {
                    maxBottom = yy;
                    break;
                }
        }
        // For a 100 by 50 bitmap inked in columns 10 to 40 and rows 5 to 20 this returns
        // createBitmap(source, 10, 5, 30, 15); an empty pad leaves all four bounds at 0, and
        // createBitmap rejects the resulting width of 0.
        return Bitmap.createBitmap(source, maxLeft, maxTop, (maxRight - maxLeft), (maxBottom - maxTop));
    }

    /**
     * Hides progress bar and sets user clickable signature
     */
    public void hideProgressBar() {
        // Mirrors showProgressBar, restoring enabled state and full opacity on every control that
        // it dimmed.
        signProgressBar.setVisibility(View.GONE);
        signaturePad.setEnabled(true);
        signButton.setEnabled(true);
        clearSignaturePad.setEnabled(true);
        signaturePad.setAlpha(1f);
        signButton.setAlpha(1f);
        clearSignaturePad.setAlpha(1f);
        signAboveTextView.setAlpha(1f);
    }

    /**
     * Shows progress bar and sets user unclickable signature
     */
    public void showProgressBar() {
        // Dimming to 0.5 gives the controls the same look the sign button has before any stroke.
        signProgressBar.setVisibility(View.VISIBLE);
        signaturePad.setEnabled(false);
        signButton.setEnabled(false);
        clearSignaturePad.setEnabled(false);
        signaturePad.setAlpha(0.5f);
        signButton.setAlpha(0.5f);
        clearSignaturePad.setAlpha(0.5f);
        signAboveTextView.setAlpha(0.5f);
    }

    /**
     * Closes the activity; a signed witnessed (TR1) document goes on to the witness's confirmation
     */
    public void closeActivity() {
        // A TR1 document goes through openPreviousActivity, which opens ConfirmWitnessActivity for
        // the DOCUMENT type; any other document just finishes and returns to the screen that
        // launched this one.
        if (getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false)) {
            openPreviousActivity();
            return;
        }
        finish();
    }

    /**
     * Stores the signing time for the document's signature in the local database
     * @param id - document which needs to be updated
     */
    public void updateDbSignatureFor(long id) {
        // Looks up the same signatory-specific signature row as the sign click, falling back to
        // the document-wide row when none exists.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String selectedSignatoryName = sharedPref.getString("SELECTED_PARTY_NAME", "DEFAULT!!!");
        AppDatabase db = AppDatabase.getDatabase(this);
        ExecutorService eService = Executors.newSingleThreadExecutor();
        eService.execute(() -> documentSignature = db.documentDao().getSyncSignaturesFor(id, selectedSignatoryName));
        eService.shutdown();
        try {
            eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {

        }
        if (documentSignature == null) {
            eService = Executors.newSingleThreadExecutor();
            eService.execute(() -> documentSignature = db.documentDao().getSyncSignaturesForDoc(id));
            eService.shutdown();
            try {
                eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {

            }
        }
        // The signature row has to exist by now, because its id is dereferenced directly.
        String documentSignatureId = documentSignature.getId();
        eService = Executors.newSingleThreadExecutor();
        // Writes signedAt, which only a sign click sets, so calling this before any sign click
        // passes null as the signing time.
        eService.execute(() -> db.documentDao().updateSignatureFor(signedAt, documentSignatureId));
        eService.shutdown();
        // Waiting here means the update has finished before this method returns to its caller.
        try {
            eService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Displays informative snack bar to user
     * @param successful - state of signature process
     */
    public void showSnackBar(boolean successful) {
        String snakBarMessage;
        // The message comes from string resources, one for success and one for a failed send.
        if (successful) {
            snakBarMessage = getResources().getString(R.string.signature_has_been_sent);
        } else {
            snakBarMessage = getResources().getString(R.string.signature_sending_error);
        }
        // The snackbar is anchored to the content root and then moved to the top; the cast expects
        // the snackbar view's layout params to be FrameLayout params.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), snakBarMessage, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Called when android back button is clicked
     */
    @Override
    public void onBackPressed() {
        // The default back handling is not called, so Back always goes through
        // openPreviousActivity, which rebuilds the previous screen from the extras.
        openPreviousActivity();
    }

    /**
     * Opens to which activity user needs to go back depending where he came from
     */
    private void openPreviousActivity() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is started and the activity stays open, so Back then has no
        // visible effect.
        if (extras != null) {
            // Missing keys read as 0 and false here, so a launch without IS_TR1_DOCUMENT is
            // treated as a regular document.
            long documentId = extras.getLong("DOCUMENT_ID");
            boolean isDocumentFullySigned = extras.getBoolean("IS_FULLY_SIGNED");
            boolean isTr1Document = extras.getBoolean("IS_TR1_DOCUMENT");
            Intent intent = null;
            if (signatureType != null && signatureType.equals("DOCUMENT")) {
                if (isTr1Document) {
                    // TR1 documents of the DOCUMENT type continue to the witness's confirmation
                    // screen.
                    intent = new Intent(this, ConfirmWitnessActivity.class);
                } else {
                    intent = new Intent(this, ViewDocumentActivity.class);
                }
            } else {
                // Every type other than DOCUMENT, including a missing one, returns to the
                // questionnaire screen.
                intent = new Intent(this, QuestionnaireActivityNew.class);
                // The questionnaire's title is passed back under the same key it arrived with.
                String messageTitle = extras.getString("MESSAGE_TITLE");
                // The questionnaire screen receives the id under MESSAGE_ID as well as
                // DOCUMENT_ID.
                intent.putExtra("MESSAGE_ID", documentId);
                intent.putExtra("MESSAGE_TITLE", messageTitle);
            }
            intent.putExtra("DOCUMENT_ID", documentId);
            intent.putExtra("IS_FULLY_SIGNED", isDocumentFullySigned);
            intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
            // NO_HISTORY keeps the opened screen off the back stack once it is left, CLEAR_TOP
            // drops activities above an existing instance of it, and EXCLUDE_FROM_RECENTS keeps
            // its task out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            // Finishing after starting the next screen removes this activity, so returning from
            // there does not land on the pad again.
            finish();
        }
    }
}
