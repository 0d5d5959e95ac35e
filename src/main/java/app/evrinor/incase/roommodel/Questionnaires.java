/*
 * Room entity for a questionnaire attached to an update, with its signature counts, completion
 * time and timestamps. Room loads rows through the nine-argument constructor and then sets value
 * through setValue, the only field that can change after construction.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A questionnaire of an update. value holds the answers as JSON text while they wait to be sent.
 */
@Entity
public class Questionnaires {
    @PrimaryKey
    private long id;
    private String name;
    private long questionnaire_id;
    private long update_id;
    private int signatures;
    private int required_signatures;
    private Date completed_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Absent from the nine-argument constructor, so a questionnaire built that way has a null
     * value until setValue is called.
     */
    private String value;

    @Ignore
    public Questionnaires() {
    }

    public Questionnaires(long id, String name, long questionnaire_id, long update_id, int signatures, int required_signatures, Date completed_at, Date created_at, Date updated_at) {
        this.id = id;
        this.name = name;
        this.questionnaire_id = questionnaire_id;
        this.update_id = update_id;
        this.signatures = signatures;
        this.required_signatures = required_signatures;
        this.completed_at = completed_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public int getSignatures() {
        return signatures;
    }

    public int getRequired_signatures() {
        return required_signatures;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
