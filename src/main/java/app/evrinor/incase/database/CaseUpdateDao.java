package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.CaseUpdate;

import java.util.List;

/**
 * Updates of cases. An open to-do has todo = 1 and no completed_at; every other update counts as
 * completed. Lists come oldest first (the adapters reverse them).
 */
@Dao
public interface CaseUpdateDao {

    /**
     * REPLACE deletes the stored row with the same key and inserts the new one. Every column is
     * overwritten, local changes such as rating and read_at included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CaseUpdate caseUpdate);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CaseUpdate> caseUpdates);

    @Query("delete from CaseUpdate")
    void deleteAll();

    @Query("delete from CaseUpdate where case_id = :caseId")
    void deleteAllUpdatesForCase(long caseId);

    @Query("select * from CaseUpdate where case_id = :caseId order by created_at")
    LiveData<List<CaseUpdate>> getAllUpdatesFor(long caseId);

    @Query("select * from CaseUpdate where case_id = :caseId and todo = 1 and completed_at is null order by created_at")
    LiveData<List<CaseUpdate>> getAllTodosFor(long caseId);

    @Query("select * from CaseUpdate where case_id = :caseId and (todo = 0 or completed_at is not null) order by created_at")
    LiveData<List<CaseUpdate>> getAllCompletedFor(long caseId);

    @Query("select * from CaseUpdate where id = :id")
    LiveData<CaseUpdate> getUpdate(long id);

    /**
     * The same row as getUpdate. The caller reads the rating from it.
     */
    @Query("select * from CaseUpdate where id = :id")
    LiveData<CaseUpdate> getRating(long id);

    /**
     * Returns null when the update is not stored.
     */
    @Query("select * from CaseUpdate where id = :id")
    CaseUpdate getSyncUpdate(long id);

    /**
     * The new updated_at makes the next sync send the rating to the server.
     */
    @Query("update CaseUpdate set rating = :rating, updated_at = :updatedAt where id = :id")
    void updateRating(float rating, long updatedAt, long id);

    /**
     * Unlike updateRating, this leaves updated_at as it is.
     */
    @Query("update CaseUpdate set read_at = :readAt where id = :id")
    void updateReadAt(long readAt, long id);

    /**
     * Marks the update completed, which takes it off the to-do list; updated_at is the completion
     * time, as the sync sends it.
     */
    @Query("update CaseUpdate set completed_at = :completedAt, updated_at = :completedAt where id = :id")
    void updateToDoAndCompleted(long completedAt, long id);

    @Query("update CaseUpdate set updated_at = :updatedAt where id = :id")
    void updateUpdatedAt(long updatedAt, long id);
}
