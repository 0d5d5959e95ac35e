/*
 * Records read confirmations for a document, with one Room row per string id holding the parent
 * Document's document_id, a name, a party_name and the confirmed_read_at time.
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
 * Deleting a Document row also deletes its read confirmations, and the index on document_id keeps
 * that cascade and per-document queries from scanning the table.
 */
@Entity(foreignKeys = @ForeignKey(entity = Document.class,
        parentColumns = "id",
        childColumns = "document_id",
        onDelete = CASCADE),
        indices = {@Index("document_id")})
public class DocumentReadConfirmation {

    // Room does not generate string keys, so each row needs a unique, non-null id from the caller.
    @PrimaryKey
    @NonNull
    private String id;

    // The no-argument constructor, together with a setter for every field, lets Room fill a row
    // without the full constructor.
    public DocumentReadConfirmation() {
    }

    @ColumnInfo(name = "document_id")
    private long documentId;
    private String name;

    public DocumentReadConfirmation(@NonNull String id, long documentId, String name, String partyName, Date confirmedReadAt) {
        this.id = id;
        this.documentId = documentId;
        this.name = name;
        this.partyName = partyName;
        this.confirmedReadAt = confirmedReadAt;
    }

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

    // These fields sit below the methods but are ordinary columns, renamed to snake_case. The Date
    // column is stored through a type converter registered on the database.
    @ColumnInfo(name = "party_name")
    private String partyName;
    @ColumnInfo(name = "confirmed_read_at")
    private Date confirmedReadAt;

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public Date getConfirmedReadAt() {
        return confirmedReadAt;
    }

    public void setConfirmedReadAt(Date confirmedReadAt) {
        this.confirmedReadAt = confirmedReadAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
