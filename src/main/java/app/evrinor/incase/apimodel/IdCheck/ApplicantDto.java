/*
 * Same fields as ApplicantData except the nested ApplicantInfo. Only getters exist and nothing in
 * the class assigns the fields, so an instance built with new reports 0 for every id and null for
 * every string and date.
 */
package app.evrinor.incase.apimodel.IdCheck;

import java.util.Date;

public class ApplicantDto {
    private long id;
    private String applicant_id;
    private String token;
    private String review_status;
    private long user_id;
    private long questionnaire_id;
    private Date created_at;
    private Date updated_at;

    public long getId() {
        return id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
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

    public String getReview_status() {
        return review_status;
    }
}
