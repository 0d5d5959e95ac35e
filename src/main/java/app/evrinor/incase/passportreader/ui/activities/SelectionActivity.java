/*
 * Reads a passport's chip over NFC and uploads its contents, using a single isReading flag to keep
 * one read running at a time. onResume routes IsoDep tags to this screen through foreground
 * dispatch, and onPause turns that off. onNewIntent checks the tag and the stored key, sets
 * isReading and starts readPassport on a worker thread. readPassport runs BAC, reads DG1 (the MRZ
 * data) and, if present, the first face image from DG2, then builds multipart fields and calls
 * upload. The upload callbacks either finish the screen or call readingFailed, which clears
 * isReading so the next tag starts a new read.
 */
package app.evrinor.incase.passportreader.ui.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.R;
import app.evrinor.incase.passportreader.model.PassportDataModel;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.IdCheckManager;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Reads the chip of the passport (extra document_type "passport") over NFC with jmrtd and sends
 * what it holds to the applicant's record. The chip opens with Basic Access Control, whose key is
 * the passport number, birth date and expiry date that IdCheckManager stored from the ID check.
 * On a successful upload it sets IS_NFC_COMPLETED, which NfcCheckFragment reads, and finishes
 * with RESULT_OK; on a failure it asks the user to hold the phone to the passport again.
 */
public class SelectionActivity extends AppCompatActivity {

    static {
        // jmrtd's ciphers and MACs come from the full BouncyCastle, which Android does not carry.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        // Security.insertProviderAt has no effect when a provider of the same name is already
        // installed, so any existing one is removed first. Position 1 makes it the preferred
        // provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    private NfcAdapter nfcAdapter;
    private TextView statusTextView;
    private ProgressBar progressBar;
    /**
     * Touched only on the main thread. It is set in onNewIntent and cleared only in readingFailed,
     * because success finishes the activity.
     */
    private boolean isReading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        statusTextView = findViewById(R.id.selection_status);
        progressBar = findViewById(R.id.selection_progress);
        // Initialised here, before upload later asks it for the applicant's id.
        IdCheckManager.getInstance().init(getApplicationContext());

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            statusTextView.setText(R.string.passport_nfc_not_available);
        } else if (getBacKey() == null) {
            statusTextView.setText(R.string.nfc_applicant_error_message);
        } else {
            // When NFC is off, the screen asks the user to enable it. When it is on, the status
            // shows the document number from the stored key.
            statusTextView.setText(nfcAdapter.isEnabled() ? getString(R.string.passport_nfc_hold, getBacKey().getDocumentNumber()) : getString(R.string.passport_nfc_disabled));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && getBacKey() != null) {
            // A read that is under way keeps its progress text when the screen resumes.
            if (nfcAdapter.isEnabled() && !isReading) {
                statusTextView.setText(getString(R.string.passport_nfc_hold, getBacKey().getDocumentNumber()));
            }
            // Tags found while this screen is in front come to onNewIntent.
            Intent intent = new Intent(this, SelectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From API 31 a PendingIntent must declare its mutability. It is mutable so the system
            // can add the tag extras to it.
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
            // Only tags offering IsoDep are dispatched, which is the interface the passport chip
            // is read through.
            String[][] techLists = new String[][]{new String[]{IsoDep.class.getName()}};
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch has to be turned off before the activity leaves the foreground,
            // and it is turned on again in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        BACKey bacKey = getBacKey();
        // A second tap while a read is running is ignored, as are intents that carry no tag.
        if (tag == null || bacKey == null || isReading) {
            return;
        }
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        isReading = true;
        showProgress(R.string.passport_nfc_reading);
        Executors.newSingleThreadExecutor().execute(() -> readPassport(isoDep, bacKey));
    }

    /**
     * The key from the stored passport number and dates (yyMMdd), or null when one is missing.
     */
    private BACKey getBacKey() {
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String number = sp.getString("KEY_PASSPORT_NUMBER", null);
        String dob = sp.getString("KEY_PASSPORT_DOB", null);
        String expiry = sp.getString("KEY_PASSPORT_EXPIRY_DATE", null);
        if (number == null || dob == null || expiry == null) {
            return null;
        }
        return new BACKey(number, dob, expiry);
    }

    // Runs off the main thread: the chip exchange takes a few seconds.
    private void readPassport(IsoDep isoDep, BACKey bacKey) {
        MRZInfo mrzInfo;
        FaceImageInfo faceImage = null;
        byte[] faceBytes = null;
        try {
            // Each exchange may take up to 10000 ms before IsoDep times out.
            isoDep.setTimeout(10000);
            PassportService service = new PassportService(new IsoDepCardService(isoDep),
                    PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
            service.open();
            service.sendSelectApplet(false);
            // BAC has to succeed before the data groups can be read. A wrong key throws, which
            // ends up in the catch below.
            service.doBAC(bacKey);
            mrzInfo = new DG1File(service.getInputStream(PassportService.EF_DG1)).getMRZInfo();

            DG2File dg2File = new DG2File(service.getInputStream(PassportService.EF_DG2));
            // Only the first image of the first face record is taken. Without one, the text fields
            // are uploaded with no file.
            if (!dg2File.getFaceInfos().isEmpty() && !dg2File.getFaceInfos().get(0).getFaceImageInfos().isEmpty()) {
                faceImage = dg2File.getFaceInfos().get(0).getFaceImageInfos().get(0);
                faceBytes = readAll(faceImage.getImageInputStream());
            }
            service.close();
        } catch (CardServiceException | IOException | RuntimeException e) {
            Timber.e(e);
            runOnUiThread(() -> readingFailed(R.string.passport_nfc_read_failed));
            return;
        }
        MultipartBody.Part file = null;
        if (faceBytes != null) {
            String mimeType = faceImage.getMimeType() != null ? faceImage.getMimeType() : "application/octet-stream";
            // Only image/jpeg gets the .jpg name. Every other type, including the octet-stream
            // fallback, is named .jp2.
            String fileName = "image/jpeg".equals(mimeType) ? "passport_photo.jpg" : "passport_photo.jp2";
            file = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(faceBytes, MediaType.parse(mimeType)));
        }
        runOnUiThread(() -> showProgress(R.string.passport_nfc_sending));
        // This still runs on the worker thread, and enqueue in upload returns at once.
        upload(file, toFields(mrzInfo));
    }

    /**
     * The chip's data page; names lose the MRZ fillers, dates stay yyMMdd as on the chip.
     */
    private Map<String, RequestBody> toFields(MRZInfo mrzInfo) {
        Map<String, RequestBody> fields = new HashMap<>();
        putField(fields, "document_code", mrzInfo.getDocumentCode());
        putField(fields, "document_number", mrzInfo.getDocumentNumber());
        putField(fields, "issuing_state", mrzInfo.getIssuingState());
        putField(fields, "nationality", mrzInfo.getNationality());
        // MRZ fillers become spaces and the ends are trimmed, so "AB<CD<<<" becomes "AB CD".
        putField(fields, "last_name", mrzInfo.getPrimaryIdentifier().replace("<", " ").trim());
        putField(fields, "first_names", mrzInfo.getSecondaryIdentifier().replace("<", " ").trim());
        putField(fields, "gender", String.valueOf(mrzInfo.getGender()));
        putField(fields, "date_of_birth", mrzInfo.getDateOfBirth());
        putField(fields, "date_of_expiry", mrzInfo.getDateOfExpiry());
        return fields;
    }

    private static void putField(Map<String, RequestBody> fields, String name, String value) {
        // A null value leaves its part out of the form, so no empty or "null" field is sent.
        if (value != null) {
            fields.put(name, RequestBody.create(value, MediaType.parse("text/plain")));
        }
    }

    private void upload(MultipartBody.Part file, Map<String, RequestBody> fields) {
        String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!");
        // The data is attached to the applicant record whose id IdCheckManager holds.
        long applicantId = IdCheckManager.getInstance().getApplicantApiId();
        IncaseApiClient.getAuthorizedInstance(token, false).getIdCheckApi()
                .updateApplicantPassportData(file, fields, applicantId)
                .enqueue(new Callback<PassportDataModel>() {
                    @Override
                    public void onResponse(Call<PassportDataModel> call, Response<PassportDataModel> response) {
                        // Any 2xx response counts as success. The flag is saved before finishing
                        // so NfcCheckFragment can read it.
                        if (response.isSuccessful()) {
                            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                                    .edit().putBoolean("IS_NFC_COMPLETED", true).apply();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A refused upload clears isReading through readingFailed, so holding
                            // the phone to the passport again repeats the whole read and upload.
                            readingFailed(R.string.passport_nfc_upload_failed);
                        }
                    }

                    @Override
                    public void onFailure(Call<PassportDataModel> call, Throwable t) {
                        Timber.e(t);
                        readingFailed(R.string.passport_nfc_upload_failed);
                    }
                });
    }

    private void showProgress(int message) {
        statusTextView.setText(message);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The only place isReading is cleared. It also hides the progress bar and shows the reason.
     */
    private void readingFailed(int message) {
        isReading = false;
        statusTextView.setText(message);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads to end of stream in 4096-byte chunks. The stream is not closed here.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }

    /**
     * jmrtd's link to the chip: each command goes through IsoDep.transceive.
     */
    private static class IsoDepCardService extends CardService {
        private final IsoDep isoDep;

        IsoDepCardService(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        /**
         * Connects only when not already connected, so opening twice is harmless. An IOException
         * is rethrown as a CardServiceException carrying its message.
         */
        @Override
        public void open() throws CardServiceException {
            try {
                if (!isoDep.isConnected()) {
                    isoDep.connect();
                }
            } catch (IOException e) {
                throw new CardServiceException(e.getMessage());
            }
        }

        @Override
        public boolean isOpen() {
            return isoDep.isConnected();
        }

        /**
         * Raw APDU bytes go out and the reply bytes are wrapped as a ResponseAPDU. A lost tag
         * surfaces as a CardServiceException that readPassport catches.
         */
        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
            try {
                return new ResponseAPDU(isoDep.transceive(command.getBytes()));
            } catch (IOException e) {
                throw new CardServiceException(e.getMessage());
            }
        }

        /**
         * IsoDep has no ATR, so the tag's historical bytes are returned in its place.
         */
        @Override
        public byte[] getATR() {
            return isoDep.getHistoricalBytes();
        }

        @Override
        public void close() {
            // A close error is logged and otherwise ignored.
            try {
                isoDep.close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }

        @Override
        public boolean isConnectionLost(Exception e) {
            // The exception itself is not inspected. Only whether IsoDep is still connected
            // decides the result.
            return !isoDep.isConnected();
        }
    }
}
