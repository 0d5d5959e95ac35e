/*
 * Keeps the app database for the video call screen; its one action sends the current
 * epoch-millisecond time and an update id to the update DAO's completion query.
 */
package app.evrinor.incase.videocall;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.evrinor.incase.database.AppDatabase;

import java.util.Date;

public class VideoCallViewModel extends AndroidViewModel {

    private AppDatabase db;
    private VideoCallRepository videoCallRepository;

    public VideoCallViewModel(Application application) {
        super(application);
        db = AppDatabase.getDatabase(application);

        videoCallRepository = new VideoCallRepository();



    }


    /**
     * The timestamp is taken when this is called, not when the update was made.
     */
    public void moveUpdateToCompleted(long updateId){
        Date now = new Date();
        db.updateDao().updateToDoAndCompleted(now.getTime(), updateId);
    }


}
