/*
 * Loads one case update together with its document bundle and video calls, and formats dates for
 * display. The constructor does nothing. init(messageId) fetches the repositories and the time
 * formatter, and setMessageId then stores the id and lets refresh rebind selectedMessage and
 * documentBundle. The public fields stay null until init runs.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.VideoCall;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;

import java.util.Date;
import java.util.List;

public class MessageViewModel extends AndroidViewModel {

    public LiveData<CaseUpdate> selectedMessage;
    public LiveData<Case> selectedCase;
    public LiveData<List<Document>> documentBundle;
    public SimpleColloquialTimeFormatting timeFormatting;

    private long messageId;
    private DeskDrawer deskDrawer;
    private Documents documents;

    private LiveData<List<VideoCall>> videoCallLiveData;

    public MessageViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * Because init always assigns deskDrawer, this turns true after any init call, even one with
     * messageId 0.
     */
    public boolean isInitialized() {
        return messageId > 0 || deskDrawer != null;
    }

    public void init(long messageId) {

        deskDrawer = DeskDrawer.getInstance(getApplication().getApplicationContext());
        documents = Documents.getInstance(getApplication().getApplicationContext());
        timeFormatting = new SimpleColloquialTimeFormatting(getApplication().getApplicationContext());

        // Bound only here, so a later setMessageId changes the message and documents but leaves
        // the video call list on the id given to init.
        videoCallLiveData = deskDrawer.getVideoCallForUpdate(messageId);

        setMessageId(messageId);

    }

    /**
     * Requires init first, because refresh dereferences deskDrawer and documents.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        refresh();
    }

    public String tidyDate(Date date) {
        return timeFormatting.niceTimeSince(date);
    }

    /**
     * Replaces both LiveData references, so observers must re-read selectedMessage and
     * documentBundle after this call.
     */
    public void refresh() {
        selectedMessage = deskDrawer.getUpdate(messageId);
        documentBundle = documents.getDocumentsForUpdate(messageId);
    }

    public LiveData<List<VideoCall>> getVideoCallListLiveData() {
        return videoCallLiveData;
    }

}
