/*
 * Declares Room operations on the Case and Organisation tables. These cover inserting with
 * replace, update and delete by entity, bulk and single deletes, and reads. Some reads are
 * returned as LiveData, and one is a synchronous list.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.Organisation;

import java.util.List;

@Dao
public interface CaseDao {

    /**
     * On a key conflict the existing row is replaced. The returned long is the new row's rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Case userCase);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Organisation organisation);

    @Query("delete from Organisation")
    public void deleteAllOrganisations();

    /**
     * SUM over no rows gives NULL, so coalesce turns that into 0. Example: cases 1, 2 and 3 with
     * 2, 3 and 5 outstanding, queried with id 3, give 5. The LiveData emits again when the Case
     * table changes.
     */
    @Query("select coalesce(sum(outstanding_updates), 0) from `Case` where id != :id")
    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long id);

    /**
     * Rows are matched by primary key. Entities with no matching row are ignored.
     */
    @Update
    void update(Case... entities);

    @Delete
    void delete(Case... entities);

    @Query("delete from `Case`")
    public void deleteAll();

    /**
     * Emits null while no case has this id.
     */
    @Query("select * from `Case` where id = :caseId")
    public LiveData<Case> getCase(final long caseId);

    @Query("delete from `Case` where id = :caseId")
    public void deleteCaseById(long caseId);

    @Query("select * from `Case`")
    public LiveData<List<Case>> getAllCases();


    @Query("select * from `Case`")
    public List<Case> getAllCasesSync();

}
