/*
 * Room entity for one step, keyed by the pair of the step id and process_id, so the same step id
 * can be stored once under each process. All fields come from the constructor and are only read
 * back.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.List;

/**
 * A step of a process. The other fields keep the server's names, because Processes sends a step
 * back through Gson after removing caseId and processId.
 */
@Entity(primaryKeys = {"id", "process_id"})
public class Steps {
    // @NonNull because Room creates primary key columns NOT NULL; a null id makes the insert fail.
    @NonNull
    private String id;
    private String name;
    private String stage;
    private String comment;
    private String read_at;
    private String snippet;
    private String details;
    // SQLite has no list type, so storing this list needs a Room type converter registered on the
    // database.
    private List<String> children;
    private String icon_code;

    // primaryKeys names columns, not fields, so this column name must stay process_id for the key
    // to resolve.
    @ColumnInfo(name = "process_id")
    private long processId;

    @ColumnInfo(name = "case_id")
    private long caseId;

    public Steps(@NonNull String id, String name, String stage, String comment, String read_at, String snippet, String details, List<String> children, String icon_code, long processId, long caseId) {
        this.id = id;
        this.name = name;
        this.stage = stage;
        this.comment = comment;
        this.read_at = read_at;
        this.snippet = snippet;
        this.details = details;
        this.children = children;
        this.icon_code = icon_code;
        this.processId = processId;
        this.caseId = caseId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    public String getComment() {
        return comment;
    }

    public String getRead_at() {
        return read_at;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getDetails() {
        return details;
    }

    public List<String> getChildren() {
        return children;
    }

    public String getIcon_code() {
        return icon_code;
    }

    public long getProcessId() {
        return processId;
    }

    public long getCaseId() {
        return caseId;
    }
}
