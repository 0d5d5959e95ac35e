/*
 * Stores one row per id in a Room table, with string columns applicant_id, token, info and
 * review_status and long references user_id and questionnaire_id. Every column has a getter and
 * setter, and Room builds rows through the single all-column constructor.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity read and written by the checked-in ApplicantDao_Impl. The snake_case accessor names
 * follow the field names.
 */
@Entity
public class Applicant {
    @PrimaryKey
    private long id;
    private String applicant_id;
    private String token;
    private String info;
    private String review_status;
    /**
     * user_id and questionnaire_id are plain longs with no declared foreign key, so deleting a
     * user or questionnaire leaves these rows in place.
     */
    private long user_id;
    private long questionnaire_id;

    public Applicant(long id, String applicant_id, String token, String info, String review_status, long user_id, long questionnaire_id) {
        this.id = id;
        this.applicant_id = applicant_id;
        this.token = token;
        this.info = info;
        this.review_status = review_status;
        this.user_id = user_id;
        this.questionnaire_id = questionnaire_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public void setApplicant_id(String applicant_id) {
        this.applicant_id = applicant_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getReview_status() {
        return review_status;
    }

    public void setReview_status(String review_status) {
        this.review_status = review_status;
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
}
