/*
 * Connects a document viewer to the Documents repository, which fetches documents and attached
 * files. The Activity is held weakly and handed to each retrieval, or null if none was set or it
 * has been collected. setCurrentDocumentId records the id before starting retrieval, so
 * markCurrentDocumentAsRead and getCurrentDocumentId later refer to the requested document. init
 * builds an authorized documents API client from the stored login token.
 */
package app.evrinor.incase.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.networking.DocumentsApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.roommodel.Document;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ViewDocumentViewModel extends AndroidViewModel {

    public static String TAG = "ViewDocumentViewModel";
    private WeakReference<Activity> activity;

    //Shared with the Documents repository so observers get the downloaded file path
    public MutableLiveData<String> pdfFilePath;

    private DocumentsApi documentsApi;
    public LiveData<Document> CurrentDocument;

    Executor executor = Executors.newSingleThreadExecutor();

    private long currentDocumentId;

    private Application application;
    public ViewDocumentViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        // A new viewer starts from an empty path, so the previous document's file is not shown.
        Documents.getInstance(application.getApplicationContext()).pdfFilePath = new MutableLiveData<>();
        // Read after the assignment above. Reading it first would capture the previous viewer's
        // LiveData instead of the new one.
        pdfFilePath = Documents.getInstance(application.getApplicationContext()).pdfFilePath;

        Log.d(TAG, "ViewDocumentViewModel: created by "+Thread.currentThread().getStackTrace());
    }

    public void setCurrentDocumentId(long currentDocumentId, boolean onMessagesActivity) {

        this.currentDocumentId = currentDocumentId;
        // activity is null until setActivity runs, and get() returns null once the Activity is
        // collected. Both cases pass null to retrieveDocument.
        Documents.getInstance(application.getApplicationContext()).retrieveDocument(currentDocumentId, activity != null ? activity.get() : null, onMessagesActivity);
    }

    public void downloadAttachment(long documentId) {
        Documents.getInstance(application.getApplicationContext()).retrieveAttachedDocument(documentId, activity != null ? activity.get() : null);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void init() {
        // The token is read from the app's private preferences file named by preference_file_key,
        // under the key LOGIN_TOKEN.
        documentsApi = IncaseApiClient.getAuthorizedInstance(application.getSharedPreferences(application.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", ""), false).getDocumentsApi();
    }

    public void markCurrentDocumentAsRead() {
        // currentDocumentId stays 0 until setCurrentDocumentId runs, so calling this first passes
        // 0.
        Documents.getInstance(application).markAsRead(currentDocumentId);
    }

    public long getCurrentDocumentId() {
        return currentDocumentId;
    }

}
