/*
 * One identity document from ApplicantInfo's idDocs list: its type, country, the holder's name
 * parts in plain and En forms, issuedDate and validUntil dates, a number and a date of birth.
 * Strings and dates are returned exactly as stored, and nothing here parses or validates them.
 * Only getters exist, so every field stays null unless it is filled from outside the class.
 */
package app.evrinor.incase.apimodel.IdCheck;

import java.util.Date;

public class IdDoc {

    private String idDocType;

    private String country;

    private String firstName;

    private String firstNameEn;

    private String middleName;

    private String middleNameEn;

    private String lastName;

    private String lastNameEn;

    private Date issuedDate;

    private Date validUntil;

    private String number;

    private Date dob;

    public String getIdDocType() {
        return idDocType;
    }

    public String getCountry() {
        return country;
    }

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

    public Date getIssuedDate() {
        return issuedDate;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public String getNumber() {
        return number;
    }

    public Date getDob() {
        return dob;
    }
}
