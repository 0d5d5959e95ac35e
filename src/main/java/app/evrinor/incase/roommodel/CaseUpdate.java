/*
 * Room entity for a single case update, filled in through the twelve-argument constructor; after
 * that only read_at can change, through its setter. The no-argument constructor is marked @Ignore,
 * so Room builds rows with the full one, matching its parameter names to the fields.
 */
package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One update of a case as the server sends it. todo marks an update that needs the user; a to-do
 * with completed_at set is done.
 */
@Entity
public class CaseUpdate {
    /**
     * The server's id, not generated locally, so storing the same update again hits the same key.
     */
    @PrimaryKey
    private long id;
    private String type;
    private String title;
    private String summary;
    private float rating;
    private int todo;
    /**
     * Null until the update is read; setRead_at lets the stored row be marked read.
     */
    private Date read_at;
    private Date completed_at;
    private Date created_at;
    private Date updated_at;

    /**
     * SQL queries must use case_id, while Java code uses caseId.
     */
    @ColumnInfo(name = "case_id")
    private long caseId;
    private String sender_name;

    /**
     * Kept out of Room's reach, so an object built this way has default values in every field.
     */
    @Ignore
    public CaseUpdate() {
    }

    /**
     * caseId is the parameter name Room maps to the case_id column through the field of the same
     * name.
     */
    public CaseUpdate(long id, String type, String title, String summary, float rating, int todo, Date read_at, Date completed_at, Date created_at, Date updated_at, long caseId, String sender_name) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.rating = rating;
        this.todo = todo;
        this.read_at = read_at;
        this.completed_at = completed_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.caseId = caseId;
        this.sender_name = sender_name;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public float getRating() {
        return rating;
    }

    public int getTodo() {
        return todo;
    }

    public Date getRead_at() {
        return read_at;
    }

    public void setRead_at(Date read_at) {
        this.read_at = read_at;
    }

    public Date getCompleted_at() {
        return completed_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public long getCaseId() {
        return caseId;
    }

    public String getSender_name() {
        return sender_name;
    }
}
