package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.Information;
import app.evrinor.incase.roommodel.Organisation;

/**
 * The organisation's texts and the organisation stored for each case.
 */
@Dao
public interface InformationDao {

    /**
     * REPLACE overwrites a stored row with the same key in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Information information);

    /**
     * The texts of the case's organisation, also when they were stored while syncing another case
     * of the same organisation.
     */
    @Query("select * from Information where case_id = :caseId or organisation_id in (select id from Organisation where case_id = :caseId) limit 1")
    LiveData<Information> getInformationForCase(long caseId);

    /**
     * Returns null when no organisation is stored for the case.
     */
    @Query("select * from Organisation where case_id = :caseId limit 1")
    Organisation getSyncOrganisationForCase(long caseId);

    @Query("delete from Information")
    void deleteAllInformation();

    @Query("delete from Organisation")
    void deleteAllOrganisation();
}
