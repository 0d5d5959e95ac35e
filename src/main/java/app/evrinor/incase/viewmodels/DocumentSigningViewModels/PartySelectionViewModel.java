/*
 * Wraps the Signatories repository's per-document query in a view model, so the list outlives
 * configuration changes of the screen.
 */
package app.evrinor.incase.viewmodels.DocumentSigningViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.Signatories;
import app.evrinor.incase.roommodel.DocumentSignature;

import java.util.List;

/**
 * Exposes the signing parties of one document; parties is null until init is called.
 */
public class PartySelectionViewModel extends AndroidViewModel {

    private final Signatories signatories;
    public LiveData<List<DocumentSignature>> parties;

    public PartySelectionViewModel(@NonNull Application application) {
        super(application);

        signatories = Signatories.getInstance(application);
    }

    /**
     * Each call replaces parties with a new LiveData, so observe it after init; observers of an
     * earlier instance keep the previous document's list.
     */
    public void init(long documentId) {
        parties = signatories.getSignatoriesForDocument(documentId);
    }
}
