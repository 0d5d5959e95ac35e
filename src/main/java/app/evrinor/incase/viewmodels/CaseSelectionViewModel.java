/*
 * Backs a case-picking screen with DeskDrawer's case list and starts refreshes of case, process
 * and messaging data. Each repository comes from getInstance, so this model shares its instances
 * and LiveData sources with the other view models in this package.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.roommodel.Case;

import java.util.List;

public class CaseSelectionViewModel extends AndroidViewModel {

    private DeskDrawer deskDrawer;
    private Application application;

    public CaseSelectionViewModel(@NonNull Application application) {
        super(application);

        this.application = application;

        deskDrawer = DeskDrawer.getInstance(getApplication());
    }

    public void init() {

    }

    /**
     * Passes null for the Dialog argument, which HomeViewModel.refreshCaseData fills with a login
     * dialog.
     */
    public void refreshDataForCase() {
        deskDrawer.refreshCaseDataForUser(null);
    }

    public LiveData<List<Case>> getCaseList() {
        return deskDrawer.getAllCases();
    }

    /**
     * Starts the process refresh before the messaging refresh for the chosen case, through the
     * application context rather than this model.
     */
    public void initDataForCase(long caseId) {
        Processes processes = Processes.getInstance(application.getApplicationContext());
        Messaging messaging = Messaging.getInstance(application.getApplicationContext());
        processes.refreshProcessForCase(caseId);
        messaging.refreshMessagingForCase(caseId, null);
    }
}
