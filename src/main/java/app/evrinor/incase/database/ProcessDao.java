/*
 * Room access to a case's processes, each process's steps, and read tracking of active steps.
 * Process lists come ordered by id. getSyncStepsForProcess fills the API type Step directly from
 * chosen columns, while the other step queries return whole Steps rows.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.roommodel.Process;
import app.evrinor.incase.roommodel.Steps;

import java.util.Date;
import java.util.List;

/**
 * Processes of a case and their steps. A step is active when its stage is "active" and unread
 * while read_at is null.
 */
@Dao
public interface ProcessDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Process process);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Steps step);

    @Query("select * from Process where case_id = :caseId order by id")
    LiveData<List<Process>> getCaseProcesses(long caseId);

    @Query("select * from Process where case_id = :caseId order by id")
    List<Process> getSyncProcessList(long caseId);

    @Query("select * from Process where id = :id")
    Process getSyncProcess(long id);

    /**
     * The steps of one process, as Processes sends them back to the server (it passes the process
     * id).
     */
    @Query("select * from Steps where process_id = :processId")
    List<Steps> getAllSyncProcessStepsForCase(long processId);

    /**
     * Room maps each listed column to the Step field with the same name, so a Step field missing
     * from this list keeps its default value.
     */
    @Query("select id, name, stage, comment, read_at, snippet, details, children, icon_code from Steps where process_id = :processId")
    List<Step> getSyncStepsForProcess(long processId);

    /**
     * An empty list means the process has no unread active step.
     */
    @Query("select * from Steps where process_id = :processId and stage = 'active' and read_at is null")
    List<Steps> getAllSyncActiveButNotReadSteps(long processId);

    /**
     * Returns every active step of the process in the case, read or not.
     */
    @Query("select * from Steps where case_id = :caseId and process_id = :processId and stage = 'active'")
    LiveData<List<Steps>> getReadAtActiveSteps(long caseId, long processId);

    /**
     * Active steps across all processes of the case, for observers of the whole case.
     */
    @Query("select * from Steps where case_id = :caseId and stage = 'active'")
    LiveData<List<Steps>> getAllActiveProcessStepsForCase(long caseId);

    /**
     * The step id is a String and comes first here, before the time, unlike most update methods.
     */
    @Query("update Steps set read_at = :readAt where id = :stepId")
    void updateReadAtForProcessStep(String stepId, Date readAt);

    @Query("delete from Process where id = :id")
    void deleteProcess(long id);

    /**
     * Removes only steps; the process row itself goes through deleteProcess.
     */
    @Query("delete from Steps where process_id = :processId")
    void deleteAllStepsForProcess(long processId);

    @Query("delete from Process")
    void deleteAll();

    @Query("delete from Steps")
    void deleteAllSteps();
}
