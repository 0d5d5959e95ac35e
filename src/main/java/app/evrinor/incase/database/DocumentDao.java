/*
 * Declares the Room queries for an update's documents and their options, dates, signatures and
 * read confirmations. Screens observe the LiveData results, which emit again when the table
 * changes. The Sync-named methods return plain rows, null or counts at once and block the caller.
 * The count pairs give per-update progress, and each delete empties exactly one table.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentDates;
import app.evrinor.incase.roommodel.DocumentOption;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;

import java.util.Date;
import java.util.List;

/**
 * Documents and their actions: options, dates, read confirmations and signatures. A party is
 * found by the name of its row (of a read confirmation, its party_name). Replacing a Document
 * deletes its signatures and read confirmations (CASCADE), so a sync writes the document before them.
 */
@Dao
public interface DocumentDao {

    /**
     * REPLACE on the primary key makes a re-sync overwrite a row instead of adding a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Document document);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DocumentOption option);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DocumentReadConfirmation readConfirmation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDates(DocumentDates documentDates);

    /**
     * Emits null while no document has this id.
     */
    @Query("select * from Document where id = :id")
    LiveData<Document> getDocumentFor(long id);

    @Query("select * from Document where id = :id")
    Document getSyncDocumentFor(long id);

    @Query("select * from Document where case_update_id = :updateId")
    LiveData<List<Document>> getDocumentsForUpdate(long updateId);

    /**
     * Overwrites read_at on every call; a document counts as read in
     * countNumberOfReadDocumentsForUpdate once read_at is non-null.
     */
    @Query("update Document set read_at = :readAt where id = :id")
    void updateReadAt(long readAt, long id);

    /**
     * Paired with countNumberOfReadDocumentsForUpdate to show progress: for example, 3 documents
     * with 2 read_at set give 2 of 3 read.
     */
    @Query("select count(*) from Document where case_update_id = :updateId")
    long countNumberOfDocumentsForUpdate(long updateId);

    @Query("select count(*) from Document where case_update_id = :updateId and read_at is not null")
    long countNumberOfReadDocumentsForUpdate(long updateId);

    /**
     * Counts every signature row of the update, signed or not; DocumentSignature keys the update
     * as updateId, where Document uses case_update_id. With 4 here and 1 from
     * countSignaturesCompletedForUpdate, three still need signing.
     */
    @Query("select count(*) from DocumentSignature where updateId = :updateId")
    long countRequiredSignaturesNumberForUpdate(long updateId);

    @Query("select count(*) from DocumentSignature where updateId = :updateId and signed_at is not null")
    long countSignaturesCompletedForUpdate(long updateId);

    @Query("select * from DocumentOption where document_id = :documentId")
    LiveData<List<DocumentOption>> getOptionsFor(long documentId);

    @Query("select count(*) from DocumentOption where document_id = :documentId")
    int countOptionsFor(long documentId);

    /**
     * limit 1 returns only the first row found for that name, or null; getSyncDatesForDoc drops
     * the name filter and returns any one row of the document.
     */
    @Query("select * from DocumentDates where document_id = :documentId and name = :name limit 1")
    DocumentDates getSyncDatesFor(long documentId, String name);

    @Query("select * from DocumentDates where document_id = :documentId limit 1")
    DocumentDates getSyncDatesForDoc(long documentId);

    @Query("select * from DocumentSignature where document_id = :documentId")
    LiveData<List<DocumentSignature>> getSignaturesFor(long documentId);

    @Query("select * from DocumentSignature where document_id = :documentId")
    List<DocumentSignature> getSyncAllSignaturesForDoc(long documentId);

    /**
     * Same one-row rule as the dates lookup: the first signature with that name, or null when
     * none.
     */
    @Query("select * from DocumentSignature where document_id = :documentId and name = :name limit 1")
    DocumentSignature getSyncSignaturesFor(long documentId, String name);

    @Query("select * from DocumentSignature where document_id = :documentId limit 1")
    DocumentSignature getSyncSignaturesForDoc(long documentId);

    /**
     * The signature id is a String, unlike the long ids used elsewhere, and signed_at is given as
     * a Date.
     */
    @Query("update DocumentSignature set signed_at = :signedAt where id = :signatureId")
    void updateSignatureFor(Date signedAt, String signatureId);

    @Query("select count(*) from DocumentReadConfirmation where document_id = :documentId")
    int countReadConfirmationsFor(long documentId);

    @Query("select * from DocumentReadConfirmation where document_id = :documentId and party_name = :name limit 1")
    DocumentReadConfirmation getSyncDocumentReadConfirmationFor(long documentId, String name);

    @Query("select * from DocumentReadConfirmation where document_id = :documentId limit 1")
    DocumentReadConfirmation getSyncDocumentReadConfirmationForDoc(long documentId);

    /**
     * Sets the time on every confirmation row of that party for the document; when no name
     * matches, nothing changes.
     */
    @Query("update DocumentReadConfirmation set confirmed_read_at = :confirmedReadAt where document_id = :documentId and party_name = :name")
    void updateConfirmedReadAt(long confirmedReadAt, long documentId, String name);

    @Query("delete from Document")
    void deleteAll();

    @Query("delete from DocumentDates")
    void deleteAllDocumentDates();

    @Query("delete from DocumentOption")
    void deleteAllDocumentOptions();

    @Query("delete from DocumentReadConfirmation")
    void deleteAllDocumentReadConfirmations();

    /**
     * Despite its name, it clears the DocumentSignature table.
     */
    @Query("delete from DocumentSignature")
    void deleteAllDocumentSignatories();
}
