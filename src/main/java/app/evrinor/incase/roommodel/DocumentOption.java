/*
 * Room entity for one signing option of a document, keyed by a string id and linked to its
 * document through document_id.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A signing option offered for a document.
 */
@Entity
public class DocumentOption {
    /**
     * Starts as an empty string so the non-null key holds before setId is called; rows left at
     * that default share one key.
     */
    @PrimaryKey
    @NonNull
    private String id = "";

    /**
     * Stored as document_id in SQL, and read as documentId in Java.
     */
    @ColumnInfo(name = "document_id")
    private long documentId;
    private String name;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
