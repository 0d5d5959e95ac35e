/*
 * Holds one questionnaire question as a Room row keyed by a string id and is also
 * Java-serializable. Each row carries its text, type and tags, two separate questionnaire
 * references (questionnairesId and questionnaireId), an updateId, the questionnaire name, the
 * required, isRule and isEnabled flags, and three skip targets. value is the only field with a
 * setter, so it is the one part that changes after construction.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.List;

@Entity
public class Question implements Serializable {
    /**
     * The key is a caller-supplied string that must be non-null and unique.
     */
    @PrimaryKey
    private @NonNull
    String id;
    private String name;
    /**
     * Room stores a List<String> only through a type converter registered on the database.
     */
    private List<String> tags;
    private String type;
    private String value;
    private String question;

    /**
     * These are two distinct columns that the constructor fills independently from separate
     * arguments.
     */
    private long questionnairesId;
    private long questionnaireId;
    private long updateId;
    private String questionnaireName;
    private boolean required;
    private String information;
    private boolean isRule;
    private boolean isEnabled;
    /**
     * The skip targets are stored as strings; the field used depends on whether the answer is
     * plain, yes or no.
     */
    private String skipTo;
    private String skipToYes;
    private String skipToNo;

    /**
     * Room matches constructor parameters to fields by name, and this constructor covers all
     * seventeen fields, so Room builds rows through it.
     */
    public Question(@NonNull String id, String name, List<String> tags, String type, String value, String question, long questionnairesId, long questionnaireId, long updateId, String questionnaireName, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.type = type;
        this.value = value;
        this.question = question;
        this.questionnairesId = questionnairesId;
        this.questionnaireId = questionnaireId;
        this.updateId = updateId;
        this.questionnaireName = questionnaireName;
        this.required = required;
        this.information = information;
        this.isRule = isRule;
        this.isEnabled = isEnabled;
        this.skipTo = skipTo;
        this.skipToYes = skipToYes;
        this.skipToNo = skipToNo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public long getQuestionnaireId() {
        return questionnaireId;
    }

    public long getUpdateId() {
        return updateId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns false whatever value holds.
     */
    public boolean isValue() {
        return false;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getQuestionnairesId() {
        return questionnairesId;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public boolean isRequired() {
        return required;
    }

    public String getInformation() {
        return information;
    }

    public boolean isRule() {
        return isRule;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getSkipTo() {
        return skipTo;
    }

    public String getSkipToYes() {
        return skipToYes;
    }

    public String getSkipToNo() {
        return skipToNo;
    }
}
