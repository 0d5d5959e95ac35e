/*
 * Personal details of one applicant: each name part in a plain and an En-suffixed form, date of
 * birth, country and a list of IdDoc entries. ApplicantData holds one of these as its info field.
 * Only getters exist, so values must be put into the private fields from outside.
 */
package app.evrinor.incase.apimodel.IdCheck;

import java.util.Date;
import java.util.List;

public class ApplicantInfo {

    private String firstName;

    private String firstNameEn;

    private String middleName;

    private String middleNameEn;

    private String lastName;

    private String lastNameEn;

    private Date dob;

    private String country;

    private List<IdDoc> idDocs;

    public String getFirstName() {
        return firstName;
    }

    public String getFirstNameEn() {
        return firstNameEn;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMiddleNameEn() {
        return middleNameEn;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastNameEn() {
        return lastNameEn;
    }

    public Date getDob() {
        return dob;
    }

    public String getCountry() {
        return country;
    }

    public List<IdDoc> getIdDocs() {
        return idDocs;
    }
}
