/*
 * Carries one applicant record: ids, a token, a review status, user and questionnaire ids, two
 * timestamps, and a nested ApplicantInfo with personal details and ID documents. No constructor or
 * setter assigns the fields, so each getter returns 0 or null unless the fields are filled from
 * outside, for example by reflection.
 */
package app.evrinor.incase.apimodel.IdCheck;

import java.util.Date;

public class ApplicantData {
    private long id;
    private String applicant_id;
    private String token;
    private ApplicantInfo info;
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

    public ApplicantInfo getInfo() {
        return info;
    }

    public String getReview_status() {
        return review_status;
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
}
