/*
 * Stores signature entries for a document, with one Room row per string id tied to a Document row
 * by document_id. Each row also carries a name, a signed_at time, an updateId and the long fields
 * witness and user_id.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import static androidx.room.ForeignKey.CASCADE;

/**
 * Deleting a Document row also deletes its signature rows, and the document_id index serves that
 * cascade and per-document lookups.
 */
@Entity(foreignKeys = @ForeignKey(entity = Document.class,
        parentColumns = "id",
        childColumns = "document_id",
        onDelete = CASCADE),
        indices = {@Index("document_id")})
public class DocumentSignature {

    // The string key is not generated, so callers must supply a unique, non-null value.
    @NonNull
    @PrimaryKey
    private String id;
    // Only documentId is renamed; the other columns keep their field names, e.g. updateId and
    // signed_at are stored as written.
    @ColumnInfo(name = "document_id")
    private long documentId;

    private String name;

    // Room stores this Date through a type converter registered on the database.
    private Date signed_at;

    private long updateId;

    private long witness;
    private long user_id;

    public DocumentSignature() {
    }

    public DocumentSignature(@NonNull String id, long documentId, String name, Date signed_at, long updateId, long witness, long user_id) {
        this.id = id;
        this.documentId = documentId;
        this.name = name;
        this.signed_at = signed_at;
        this.updateId = updateId;
        this.witness = witness;
        this.user_id = user_id;
    }

    public @NonNull String getId() {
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

    public Date getSigned_at() {
        return signed_at;
    }

    public void setSigned_at(Date signed_at) {
        this.signed_at = signed_at;
    }

    public long getUpdateId() {
        return updateId;
    }

    public void setUpdateId(long updateId) {
        this.updateId = updateId;
    }

    public long getWitness() {
        return witness;
    }

    public void setWitness(long witness) {
        this.witness = witness;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
