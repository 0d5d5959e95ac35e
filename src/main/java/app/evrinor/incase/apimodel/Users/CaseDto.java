/*
 * Holds one case's details in public fields, read and written directly. The dates are
 * java.util.Date and can be null, and organisation links to an OrganisationDto.
 */
package app.evrinor.incase.apimodel.Users;

import java.util.Date;

public class CaseDto {
    public long id;
    public String title;
    public String subject;
    public String company;
    public Date created_at;
    public Date updated_at;
    public int outstanding_updates;
    public String case_type ;
    public String method;
    public OrganisationDto organisation ;
    public String solicitor ;



}
