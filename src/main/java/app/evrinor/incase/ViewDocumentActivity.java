/*
 * Shows a document as a PDF and sends the user on to the next step of a signing flow. onCreate
 * binds the views, then initViewModel asks ViewDocumentViewModel to fetch or download the document
 * named by the intent's DOCUMENT_ID. The view model's pdfFilePath LiveData hands a local path to
 * showPdf, which renders it and marks the document as read. The intent extras IS_ATTACHMENT,
 * IS_FULLY_SIGNED and IS_TR1_DOCUMENT decide which buttons appear, where the next button leads and
 * how back behaves. The next button reads signatures and the read confirmation from the local
 * database before it picks the next activity.
 */
package app.evrinor.incase;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.viewmodels.ViewDocumentViewModel;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ViewDocumentActivity extends AppCompatActivity {

    private static final String TAG = ViewDocumentActivity.class.getSimpleName();
    /**
     * documents and documentReadConfirmation are filled on a worker thread by the next button
     * handler, and read on the main thread only after that thread has finished.
     */
    private List<DocumentSignature> documents;
    private DocumentReadConfirmation documentReadConfirmation;
    @BindView(R.id.pdfview_document)
    PDFView pdfView;
    @BindView(R.id.btn_singing_view_doc_next)
    Button nextButton;
    @BindView(R.id.share_button)
    ImageView shareButton;
    @BindView(R.id.save_button)
    ImageView saveButton;
    @BindView(R.id.pg_view_document)
    ProgressBar progressBar;
    private String filePath;

    private ViewDocumentViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_document);
        // ButterKnife.bind must run before initViewModel and bindClickHandlers, which use the
        // bound views; before binding those fields are null.
        ButterKnife.bind(this);
        initViewModel();
        bindClickHandlers();

        // Strip any selected party options from shared prefs here just to be safe.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit();
        // Putting null removes the key once applied, so later reads of SELECTED_OPTION fall back
        // to their default.
        editor.putString("SELECTED_OPTION", null);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("document_read_document");
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ViewDocumentViewModel.class);
        viewModel.setActivity(this);
        progressBar.animate();
        viewModel.init();
        // Both start hidden. For regular documents they stay hidden until the onLoad callback in
        // showPdf decides.
        nextButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // Resources.getColor(int, Theme) exists only from API 23 (M), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareButton.getDrawable().setColorFilter(getResources().getColor(R.color.incase_brand_dark), PorterDuff.Mode.SRC_ATOP);
        } else {
            shareButton.getDrawable().setColorFilter(getResources().getColor(R.color.incase_brand_dark, null), PorterDuff.Mode.SRC_ATOP);
        }

        // Each path the view model posts goes to showPdf while this activity is at least started.
        // A null path leads to the error dialog.
        viewModel.pdfFilePath.observe(this, this::showPdf);

        // Requires the launching intent to carry extras; if getExtras() returned null, this line
        // would throw a NullPointerException.
        boolean isAttachment = getIntent().getExtras().getBoolean("IS_ATTACHMENT");
        if (isAttachment) {

            shareButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.GONE);

            boolean isQuestionnaireAttachment = getIntent().getExtras().getBoolean("IS_QUESTIONNAIRE_ATTACHMENT");
            // Questionnaire attachments are downloaded by id. Other attachments go through
            // setCurrentDocumentId with the attachment flag, which is true in this branch.
            if (isQuestionnaireAttachment) {
                viewModel.downloadAttachment(getIntent().getExtras().getLong("DOCUMENT_ID"));
            } else {
                viewModel.setCurrentDocumentId(getIntent().getExtras().getLong("DOCUMENT_ID"), getIntent().getExtras().getBoolean("IS_ATTACHMENT"));

            }
        } else {
            // In this branch the attachment flag passed on is always false.
            viewModel.setCurrentDocumentId(getIntent().getExtras().getLong("DOCUMENT_ID"), getIntent().getExtras().getBoolean("IS_ATTACHMENT"));
        }
    }

    /**
     * A non-null path is rendered and the document is marked read. A null path hides the progress
     * bar and shows the general view error, because 404 is not 204.
     */
    public void showPdf(String pdfFilePath) {
        if (pdfFilePath != null) {
            File file = new File(pdfFilePath);
            // Kept for the share button, which builds a File from it. Sharing before a path
            // arrives does nothing.
            this.filePath = pdfFilePath;

            pdfView.fromFile(file)
                    .spacing(10)
                    .enableAnnotationRendering(true)
                    .onError(throwable -> {
                    })
                    .onLoad(nbPages -> {
                        // Next appears only when the document is neither fully signed nor an
                        // attachment. For example, IS_FULLY_SIGNED false with IS_ATTACHMENT true
                        // gives GONE.
                        if (!getIntent().getExtras().getBoolean("IS_FULLY_SIGNED")) {
                            if (!getIntent().getExtras().getBoolean("IS_ATTACHMENT")) {
                                nextButton.setVisibility(View.VISIBLE);
                            } else {
                                nextButton.setVisibility(View.GONE);
                            }
                        } else {
                            nextButton.setVisibility(View.GONE);
                        }

                        // A party name containing "Tap to view" overrides the choice above and
                        // hides next. When the key is absent, the default contains no such text,
                        // so next keeps its state.
                        if (getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getString("SELECTED_PARTY_NAME", "DEFAULT!!!").contains("Tap to view")) {
                            nextButton.setVisibility(View.GONE);
                        }
                        shareButton.setVisibility(View.VISIBLE);
                        pdfView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        saveButton.setVisibility(View.GONE);


                    })
                    .load();
            // Called as soon as load() is requested, not from inside onLoad, so the document is
            // marked read whether or not rendering later succeeds.
            markDocumentAsRead();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            showErrorDialog(404);
        }
    }

    private void markDocumentAsRead() {
        viewModel.markCurrentDocumentAsRead();
    }

    private void bindClickHandlers() {
        nextButton.setOnClickListener(view -> {
            // The current id is read on the main thread, before the background queries use it.
            long documentId = viewModel.getCurrentDocumentId();
            AppDatabase database = AppDatabase.getDatabase(this);


            // The queries run on a new single-thread executor. awaitTermination then blocks the
            // main thread until they finish, so both fields hold fresh results when the routing
            // below reads them.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                documents = database.documentDao().getSyncAllSignaturesForDoc(documentId);
                documentReadConfirmation = database.documentDao().getSyncDocumentReadConfirmationForDoc(documentId);
            });
            executor.shutdown();
            // Wait for the executor to finish.
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ignored) {
            }


            boolean isTr1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);
            Intent intent;
            // An existing read confirmation always leads to ReadConfirmationActivity. Otherwise
            // TR1 documents go to WitnessDetailsActivity, documents with no signed signature go to
            // DocumentChooseOptionsActivity, and the rest go to SignatureCaptureActivity. For
            // example, two signatures with one signed_at set gives numberOfSigs 1, so signature
            // capture opens.
            if (documentReadConfirmation == null) {
                int numberOfSigs = 0;
                // documents must be non-null here. Only signatures with a signed_at value are
                // counted.
                for (DocumentSignature sig : documents) {
                    if (sig.getSigned_at() != null) {
                        ++numberOfSigs;
                    }
                }

                if (isTr1Document) {
                    intent = new Intent(this, WitnessDetailsActivity.class);
                } else {
                    if (numberOfSigs == 0) {
                        intent = new Intent(this, DocumentChooseOptionsActivity.class);
                    } else {
                        intent = new Intent(this, SignatureCaptureActivity.class);
                        intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
                    }

                }
            } else {
                intent = new Intent(this, ReadConfirmationActivity.class);
            }


            // Clear the activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Every destination receives the same document id and TR1 flag, whichever branch chose
            // it.
            intent.putExtra("DOCUMENT_ID", documentId);
            intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
            startActivity(intent);
            // finish() removes this screen from the stack, so pressing back on the next step does
            // not come back here.
            finish();
        });

        shareButton.setOnClickListener(view -> {
            if (filePath == null) {
                return;
            }
            // The authority is the package name plus ".app.evrinor.incase". It must match the
            // FileProvider declared in the manifest, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".app.evrinor.incase", new File(filePath));
            // The PDF is offered through a chooser to any app that accepts ACTION_SEND with the
            // application/pdf type.
            Intent pdfIntent = new Intent(Intent.ACTION_SEND);
            pdfIntent.setType("application/pdf");
            pdfIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // Grant read URI permission to the receiving app.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Document...");
            pdfIntent.putExtra(Intent.EXTRA_TEXT, "Sharing Document...");
            startActivity(Intent.createChooser(pdfIntent, "Share File using"));
        });

        saveButton.setOnClickListener(view -> {
        });
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the bar's layout space, unlike the INVISIBLE that showPdf uses.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Code 204 selects the processing message. Any other code, including the 404 from showPdf,
     * selects the general view error. The dialog cannot be cancelled, and OK finishes this
     * activity.
     */
    public void showErrorDialog(int responseCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (responseCode == 204) {
            builder.setMessage(getResources().getString(R.string.document_processing_error));
        } else {
            builder.setMessage(getResources().getString(R.string.document_view_error));
        }
        builder.setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.button_OK),
                        (dialog, id) -> ViewDocumentActivity.this.finish());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // When there are no extras, neither branch runs, so pressing back does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long documentId = extras.getLong("DOCUMENT_ID");
            boolean isFullysigned = extras.getBoolean("IS_FULLY_SIGNED");
            boolean isTr1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);
            // Fully signed documents and attachments return normally. Others go back to party
            // selection and clear the stack above it.
            if (isFullysigned || extras.getBoolean("IS_ATTACHMENT")) {
                super.onBackPressed();
            } else {
                Intent intent = new Intent(this, PartySelectionActivity.class);
                intent.putExtra("DOCUMENT_ID", documentId);
                // Always false here, because fully signed documents took the branch above.
                intent.putExtra("IS_FULLY_SIGNED", false);
                intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);

                // Clear the activity stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivity(intent);
                finish();
            }
        }
    }
}
