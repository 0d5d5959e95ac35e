/*
 * Exposes the option list of a single document as LiveData for a selection screen.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.DocumentOptions;
import app.evrinor.incase.roommodel.DocumentOption;

import java.util.List;

public class ChooseDocumentOptionsViewModel extends AndroidViewModel {

    private final DocumentOptions documentOptions;
    /**
     * Null until init runs, so observers must attach after init(documentId). A second init
     * replaces the reference, and observers of the old one keep the earlier document's options.
     */
    public LiveData<List<DocumentOption>> options;

    public ChooseDocumentOptionsViewModel(@NonNull Application application) {
        super(application);

        documentOptions = DocumentOptions.getInstance(application);
    }

    public void init(long documentId) {
        options = documentOptions.getOptionsForDocument(documentId);
    }
}
