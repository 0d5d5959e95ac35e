package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.Organisation;

import java.util.List;

/**
 * Case persistence, including organisations stored alongside cases.
 */
public interface CaseDao {

    /**
     * Returns the new row id.
     */
    long insert(Case userCase);

    long insert(Organisation organisation);

    public void deleteAllOrganisations();

    /**
     * Observable sum of outstanding counts over every case except the given id.
     */
    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long id);

    void update(Case... entities);

    void delete(Case... entities);

    public void deleteAll();

    public LiveData<Case> getCase(final long caseId);

    public void deleteCaseById(long caseId);

    public LiveData<List<Case>> getAllCases();


    /**
     * Blocking variant; must not run on the main thread.
     */
    public List<Case> getAllCasesSync();

}
