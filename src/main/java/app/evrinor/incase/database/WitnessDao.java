/*
 * Plain interface without Room annotations, so all behaviour lies in the implementing class. A
 * witness is keyed by document and either a String signatory id or a long user id.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.roommodel.Witness;

/**
 * Access to stored witnesses; implemented by the checked-in WitnessDao_Impl.
 */
public interface WitnessDao {

    void insert(Witness applicant);

    void deleteAllWitnesses();

    LiveData<Witness> getWitnessByDocumentIdAndSignatoryId(long documentId, String signatureId);

    Witness getWitnessByDocumentIdAndUserIdSync(long documentId, long userId);

    /**
     * Paired with countWitnessCompletedSignaturesForUpdate to give an update's witness progress as
     * completed out of required.
     */
    long countRequiredWitnessSignaturesNumberForUpdate(long updateId);

    long countWitnessCompletedSignaturesForUpdate(long updateId);

    int countWitnessesForDocumentId(long documentId);
}
