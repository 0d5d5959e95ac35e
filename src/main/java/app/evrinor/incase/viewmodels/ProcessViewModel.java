/*
 * Shows the processes of one case and the active steps of a chosen process. init(caseId) fetches
 * Users and Processes and binds processList. initListOfSteps must then run before
 * getReadAtActiveSteps returns anything but null, since only it assigns stepsReadAt.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.roommodel.Process;
import app.evrinor.incase.roommodel.Steps;

import java.util.List;

public class ProcessViewModel extends AndroidViewModel {

    private LiveData<List<Process>> processList;
    private Processes processes;
    public LiveData<List<Steps>> stepsReadAt;
    private Users users;

    /**
     * -1 until init runs, and isInitialized compares against it.
     */
    private long caseId = -1;

    public ProcessViewModel(@NonNull Application application) {
        super(application);

    }

    public void init(final long caseId) {

        this.caseId = caseId;

        users = Users.getInstance(getApplication().getApplicationContext());

        processes = Processes.getInstance(getApplication().getApplicationContext());

        processList = processes.getCaseProcesses(caseId);
    }

    public boolean isInitialized() {
        return caseId > -1 || processes != null;
    }

    public LiveData<List<Process>> getProcessList() {
        return processList;
    }

    public LiveData<List<Steps>> getReadAtActiveSteps() {
        return stepsReadAt;
    }

    /**
     * Needs init first for processes. Each call replaces stepsReadAt, so after another process is
     * chosen, observers must fetch it again through getReadAtActiveSteps.
     */
    public void initListOfSteps(long caseId, long processId) {
        stepsReadAt = processes.getReadAtActiveSteps(caseId, processId);
    }

    public void logMeOut() {
        users.logMeOut();
    }

}
