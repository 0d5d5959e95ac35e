/*
 * Room entity for one answer file, keeping the server's path and filename beside the local copy.
 * With no setters, recording a finished download means building a new instance that carries the
 * local filePath and storing it again.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A file uploaded as the answer to a question. filePath is the local copy, null until downloaded.
 */
@Entity
public class QuestionnaireAttachments {
    @PrimaryKey
    private long id;
    private String path;
    private String filename;
    private String question_id;
    private long questionnaire_id;
    private Date created_at;
    private Date updated_at;
    private String filePath;

    /**
     * Room fills rows through this constructor by matching parameter names to fields; id and
     * questionnaire_id are primitives, so they can hold 0 but never null.
     */
    public QuestionnaireAttachments(long id, String path, String filename, String question_id, long questionnaire_id, Date created_at, Date updated_at, String filePath) {
        this.id = id;
        this.path = path;
        this.filename = filename;
        this.question_id = question_id;
        this.questionnaire_id = questionnaire_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getFilePath() {
        return filePath;
    }
}
