/*
 * Lists the messages of one case and lets the screen refresh them or log the user out.
 * init(caseId) fetches the Users and Messaging singletons and binds messageList. Before that the
 * getter returns null and both action methods have no repository to call.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.roommodel.Message;

import java.util.List;

public class MessagingViewModel extends AndroidViewModel {

    private LiveData<List<Message>> messageList;
    private Messaging messaging;
    Users users;

    /**
     * -1 marks "not yet initialized", and isInitialized compares against it.
     */
    private long caseId = -1;
    public MessagingViewModel(@NonNull Application application) {
        super(application);

    }

    public void init(final long caseId) {

        this.caseId = caseId;

        users = Users.getInstance(getApplication().getApplicationContext());

        messaging = Messaging.getInstance(getApplication().getApplicationContext());

        messageList = messaging.getCaseMessaging(caseId);
    }

    public boolean isInitialized() {
        return caseId > -1 || messaging != null;
    }

    public LiveData<List<Message>> getMessageList() {
        return messageList;
    }

    public void logMeOut() {
        users.logMeOut();
    }

    /**
     * Uses the caseId argument rather than the stored field, so it can refresh a case other than
     * the one init bound.
     */
    public void refreshMessagingForCase(long caseId, Dialog loginDialog) {
        messaging.refreshMessagingForCase(caseId, loginDialog);
    }

}
