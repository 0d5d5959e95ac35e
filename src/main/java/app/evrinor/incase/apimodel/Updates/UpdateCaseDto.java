/*
 * Carries one case together with its list of updates. The fields are public and can be read
 * directly. Each setter only assigns its field, with no checks or copying. The updates list and
 * organisation are stored by reference, so later changes to the passed objects show through.
 */
package app.evrinor.incase.apimodel.Updates;

import app.evrinor.incase.apimodel.Users.OrganisationDto;

import java.util.List;

public class UpdateCaseDto {

    public long id ;

    public String title;

    public String subject;

    public String company;

    public int outstandingUpdates ;

    public String case_type ;

    public String solicitor ;

    public OrganisationDto organisation ;

    /**
     * May be null until setUpdates is called.
     */
    public List<CaseUpdateDto> updates;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setUpdates(List<CaseUpdateDto> updates) {
        this.updates = updates;
    }

    public void setCase_type(String case_type) {
        this.case_type = case_type;
    }

    public void setSolicitor(String solicitor) {
        this.solicitor = solicitor;
    }

    public void setOrganisation(OrganisationDto organisation) {
        this.organisation = organisation;
    }

    public void setOutstandingUpdates(int outstandingUpdates) {
        this.outstandingUpdates = outstandingUpdates;
    }

}
