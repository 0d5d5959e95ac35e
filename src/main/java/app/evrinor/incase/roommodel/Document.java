package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A document of an update. Its id is the parent key of DocumentSignature and
 * DocumentReadConfirmation, whose rows cascade away when this row is deleted or replaced.
 */
@Entity
public class Document {
    /**
     * Holds the id of the update this document belongs to.
     */
    @ColumnInfo(name = "case_update_id")
    private long caseUpdateId;

    @PrimaryKey
    private long id;
    private String filename;
    private Date created_at;
    private Date updated_at;
    private Date read_at;

    /**
     * Room builds rows through this, the only constructor, so parameter names must match the
     * fields.
     */
    public Document(long caseUpdateId, long id, String filename, Date created_at, Date updated_at, Date read_at) {
        this.caseUpdateId = caseUpdateId;
        this.id = id;
        this.filename = filename;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.read_at = read_at;
    }

    public long getCaseUpdateId() {
        return caseUpdateId;
    }

    public long getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getRead_at() {
        return read_at;
    }
}
