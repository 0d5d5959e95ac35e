/*
 * Records that the selected party has read a document, then moves on to the next signing step. On
 * confirm, the party name from shared preferences and the document id are used to stamp a read
 * time on a background thread. The handler waits for that work and then counts the signatures that
 * have a signing time. If none are signed, the user goes to DocumentChooseOptionsActivity;
 * otherwise the user goes straight to SignatureCaptureActivity to sign the document.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.DocumentSignature;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ReadConfirmationActivity extends AppCompatActivity {

    @BindView(R.id.btn_confirm)
    Button confirmButton;

    /**
     * Filled by the background task and read on the main thread only after the executor has
     * terminated.
     */
    private List<DocumentSignature> documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_confirmation);

        ButterKnife.bind(ReadConfirmationActivity.this);

        confirmButton.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Name saved by the party selection step; the placeholder default applies when no
            // party was saved.
            String selectedPartyName = prefs.getString("SELECTED_PARTY_NAME", "DEFAULT!!!");
            long documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);

            long timestamp = new Date().getTime();
            AppDatabase db = AppDatabase.getDatabase(ReadConfirmationActivity.this);
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {
                db.documentDao().updateConfirmedReadAt(timestamp, documentId, selectedPartyName);
                documents = db.documentDao().getSyncAllSignaturesForDoc(documentId);
            });

            // shutdown lets the queued task finish, and awaitTermination then blocks until it has
            // finished, so documents holds the updated list before it is counted.
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {}

            int numberOfSignedDocumentParties = 0;
            for(DocumentSignature d : documents) {
                if(d.getSigned_at() != null) {
                    numberOfSignedDocumentParties ++;
                }
            }

            Intent signIntent;
            if (numberOfSignedDocumentParties == 0) {
                signIntent = new Intent(ReadConfirmationActivity.this, DocumentChooseOptionsActivity.class);
            } else {
                signIntent = new Intent(ReadConfirmationActivity.this, SignatureCaptureActivity.class);
                signIntent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
            }

            // The flag is forwarded unchanged to whichever screen comes next.
            boolean gpp = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);
            signIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            signIntent.putExtra("DOCUMENT_ID", documentId);
            signIntent.putExtra("IS_TR1_DOCUMENT", gpp);

            startActivity(signIntent);
            finish();
        });
    }
}
