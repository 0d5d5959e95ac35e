/*
 * Drives the login screen by forwarding credentials to the Users repository, exposing stored
 * credentials as LiveData and synchronously, and relaying errors through the repository's shared
 * error LiveData. It can also ask DeskDrawer to refresh cases and case data afterwards.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.roommodel.LoginCredentials;

public class LoginViewModel extends AndroidViewModel {
    public LiveData<LoginCredentials> loginCredentials;
    Users users;
    public MutableLiveData<String> loginAttemptErrors = new MutableLiveData<>();
    public LoginViewModel(@NonNull Application application) {
        super(application);

        users = Users.getInstance(application.getApplicationContext());
        loginCredentials = users.getLoginCredentials();

    }

    public void logMeIn(String username, String password) {
        users.logMeIn(username, password);
    }

    /**
     * Synchronous counterpart of the loginCredentials LiveData, read straight from Users.
     */
    public LoginCredentials getLoginCredentials() {
        return users.getLoginCredentialsSync();
    }

    /**
     * Returns the repository's LiveData rather than the loginAttemptErrors field, so errors that
     * Users posts reach the observer.
     */
    public MutableLiveData<String> getLoginAttemptErrors() {
        return users.loginErrorsLiveData;
    }

    public void init() {
        // Clears an error left from an earlier attempt. postValue delivers the null asynchronously
        // on the main thread.
        users.loginErrorsLiveData.postValue(null);
    }

    public void refreshDataForCase() {
        DeskDrawer deskDrawer = DeskDrawer.getInstance(getApplication());
        deskDrawer.refreshCaseDataForUser(null);
    }

    public void refreshCasesForUser(Dialog dialog) {
        DeskDrawer deskDrawer = DeskDrawer.getInstance(getApplication());
        deskDrawer.refreshCasesForUser(dialog);
    }
}
