/*
 * Room entity for one signing party of a questionnaire, stored in the table
 * QuestionnaireSignatures, so queries must use that plural name rather than the class name. With
 * no constructor declared, Room creates an empty instance and fills each column through the
 * matching setter.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A party who signs a questionnaire, with whether they have signed (migration 15 to 16).
 */
@Entity(tableName = "QuestionnaireSignatures")
public class QuestionnaireSignature {
    @PrimaryKey
    private long id;
    private String name;
    private String path;
    private String filename;
    private long user_id;
    private long questionnaire_id;
    /**
     * Room stores this as an integer, 1 for true and 0 for false; a new instance starts false
     * until setSigned(true) is called.
     */
    private boolean signed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(long questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }
}
