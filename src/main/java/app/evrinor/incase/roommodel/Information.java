/*
 * Stores the text blocks terms_and_conditions, privacy_policy, about_us, about_in_case and
 * contact_us in a Room row, with organisation_id and case_id as plain long references. Users
 * clears these rows through informationDao on logout, but not when a different email signs in.
 */
package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Information {
    /**
     * Callers supply the key; Room does not generate it.
     */
    @PrimaryKey
    private long id;
    private String terms_and_conditions;
    private String privacy_policy;
    private String about_us;
    private String about_in_case;
    private String contact_us;

    /**
     * Neither organisation_id nor caseId declares a foreign key, so removing a case leaves these
     * rows untouched.
     */
    private long organisation_id;

    /**
     * caseId is the only field renamed; the other columns keep their snake_case field names.
     */
    @ColumnInfo(name = "case_id")
    private long caseId;

    /**
     * The no-argument constructor and the setters let Room fill a row without the full
     * constructor.
     */
    public Information (){}

    public Information(long id, String terms_and_conditions, String privacy_policy, String about_us, String about_in_case, String contact_us, long organisation_id, long caseId) {
        this.id = id;
        this.terms_and_conditions = terms_and_conditions;
        this.privacy_policy = privacy_policy;
        this.about_us = about_us;
        this.about_in_case = about_in_case;
        this.contact_us = contact_us;
        this.organisation_id = organisation_id;
        this.caseId = caseId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public String getAbout_us() {
        return about_us;
    }

    public void setAbout_us(String about_us) {
        this.about_us = about_us;
    }

    public String getAbout_in_case() {
        return about_in_case;
    }

    public void setAbout_in_case(String about_in_case) {
        this.about_in_case = about_in_case;
    }

    public String getContact_us() {
        return contact_us;
    }

    public void setContact_us(String contact_us) {
        this.contact_us = contact_us;
    }

    public long getOrganisation_id() {
        return organisation_id;
    }

    public void setOrganisation_id(long organisation_id) {
        this.organisation_id = organisation_id;
    }

    public long getCaseId() {
        return caseId;
    }

    public void setCaseId(long caseId) {
        this.caseId = caseId;
    }
}
