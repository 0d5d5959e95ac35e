package app.evrinor.incase.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.apimodel.videocall.VideoCallDto;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.videocall.VideoCallRepository;

import java.util.List;

import retrofit2.Response;

public class HomeViewModel extends AndroidViewModel {

    public LiveData<Case> aCase; // A case will have all the case data
    public LiveData<List<CaseUpdate>> updates; // Updates won't require user interaction, but may lead to new todos
    public LiveData<List<CaseUpdate>> todos; // Todos are for messages that require user interaction, like form to fill in or questionnaire to complete
    public LiveData<List<CaseUpdate>> completed; // Completed are updates and todos that aren't relevant anymore, but still viewable

    private LiveData<List<Steps>> allStepsForCase;
    private DeskDrawer drawer;
    private VideoCallRepository videoCallRepository;
    private Users users;
    private Processes processes;
    private Messaging messaging;

    /**
     * Set in init from DeskDrawer for the cases other than caseId, and null before init.
     */
    private LiveData<Integer> sumOfOutstandingUpdates;

    public HomeViewModel(@NonNull Application application) {
        super(application);

        users = Users.getInstance(application.getApplicationContext());
        drawer = DeskDrawer.getInstance(application.getApplicationContext());
        processes = Processes.getInstance(application.getApplicationContext());
        messaging = Messaging.getInstance(application.getApplicationContext());


    }

    /**
     * Each call rebinds all the LiveData fields to new sources, so a screen switching cases must
     * observe the new references. Observers still on the old ones keep following the previous
     * case. A fresh VideoCallRepository is also created on every call.
     */
    public void init(long caseId) {

        aCase = drawer.getCase(caseId);
        updates = drawer.getUpdatesForCase(caseId);
        todos = drawer.getTodosForCase(caseId);
        completed = drawer.getCompletedForCase(caseId);
        allStepsForCase = processes.getAllProcessStepsForCase(caseId);

        sumOfOutstandingUpdates = drawer.getSumOfOutstandingCasesApartFromCurrentCase(caseId);

        videoCallRepository = new VideoCallRepository();
    }

    public LiveData<Integer> getSumOfOutstandingUpdates() {
        return sumOfOutstandingUpdates;
    }
    public boolean isInitialized() {
        return todos != null;
    }

    public void addSampleData() {
        drawer.addSampleData();
    }

    public void deleteAllData() {
        drawer.deleteAllData();
    }

    /**
     * Refreshes the user's cases, then case data, then process and messaging data for caseId. Only
     * the second call receives loginDialog, and the other two get null.
     */
    public void refreshCaseData(long caseId, Dialog loginDialog) {
        drawer.refreshCasesForUser(null);
        drawer.refreshCaseDataForUser(loginDialog);
        processes.refreshProcessForCase(caseId);
        messaging.refreshMessagingForCase(caseId, null);
    }

    public void logMeOut() {
        users.logMeOut();
    }

    public LiveData<List<Steps>> getAllProcessStepsFroCase() {
       return allStepsForCase;
    }

    /**
     * Needs init first, because videoCallRepository is only created there.
     */
    public LiveData<Response<VideoCallDto>> joinVideoCall(String authCode, long videoCallId) {
        return videoCallRepository.joinVideoCall(authCode, videoCallId);
    }
}
