/*
 * Holds one questionnaire attachment record as read-only values. Nothing in the class assigns its
 * private fields, so they keep Java defaults (0 or null) unless filled from outside by reflection.
 * Note that question_id is a String while questionnaire_id is a long.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

public class QuestionnaireAttachmentsDto {
    private long id;
    private String path;
    private String filename;
    private String question_id;
    private long questionnaire_id;
    private Date created_at;
    private Date updated_at;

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
}
