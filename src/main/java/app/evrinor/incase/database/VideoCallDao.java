/*
 * Room access to an update's video calls, for observing them and for counting all calls and ended
 * calls, which together give the update's progress.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.VideoCall;

import java.util.List;

/**
 * Video calls of an update. A call has ended once call_active is "false".
 */
@Dao
public interface VideoCallDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoCall videoCall);

    @Query("select * from VideoCall where update_id = :updateId")
    LiveData<List<VideoCall>> getVideoCallByUpdateId(long updateId);

    @Query("select count(*) from VideoCall where update_id = :updateId")
    long countVideoCallsForUpdate(long updateId);

    /**
     * Only rows holding exactly the text 'false' count, so a null call_active is not ended; for
     * example, 3 calls with 2 'false' give 2 of 3 ended.
     */
    @Query("select count(*) from VideoCall where update_id = :updateId and call_active = 'false'")
    long countEndedVideoCalls(long updateId);

    @Query("delete from VideoCall")
    void deleteAllVideoCalls();
}
