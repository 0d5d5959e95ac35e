/*
 * Room entity holding one process of a case, with its name, start step and timestamps. Every field
 * is set once through the constructor and only read back, so changing a stored process means
 * building a new instance and writing it again.
 */
package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A process of a case; its steps are stored as Steps rows with its id.
 */
@Entity
public class Process {
    @PrimaryKey
    private long id;

    @ColumnInfo(name = "case_id")
    private long caseId;
    private String name;
    @ColumnInfo(name = "start_step")
    private String startStep;
    private long process_id;
    private Date created_at;
    private Date updated_at;

    /**
     * Room builds rows through this constructor, pairing each parameter with the field of the same
     * name.
     */
    public Process(long id, long caseId, String name, String startStep, long process_id, Date created_at, Date updated_at) {
        this.id = id;
        this.caseId = caseId;
        this.name = name;
        this.startStep = startStep;
        this.process_id = process_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public long getId() {
        return id;
    }

    public long getCaseId() {
        return caseId;
    }

    public String getName() {
        return name;
    }

    public String getStartStep() {
        return startStep;
    }

    public long getProcess_id() {
        return process_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
