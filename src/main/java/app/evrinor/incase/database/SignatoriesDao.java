/*
 * Reads and writes DocumentSignature rows by document, the same table DocumentDao's signature
 * queries use.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.DocumentSignature;

import java.util.List;

/**
 * The parties who sign a document.
 */
@Dao
public interface SignatoriesDao {

    /**
     * REPLACE makes saving a stored signatory again overwrite its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(DocumentSignature signature);

    @Query("select * from DocumentSignature where document_id = :documentId")
    LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId);

    /**
     * Same rows as the LiveData query, returned at once; empty when none.
     */
    @Query("select * from DocumentSignature where document_id = :documentId")
    List<DocumentSignature> getSyncSignatoriesForDocument(long documentId);
}
