/*
 * Holds a user together with that user's list of CaseDto cases. It is read through getters only.
 * The list is returned as stored, so it may be null.
 */
package app.evrinor.incase.apimodel.Users;

import java.util.List;

public class UserCaseDto {
    private long id;
    private String name;
    private String email;
    private List<CaseDto> cases;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public List<CaseDto> getCases() {
        return cases;
    }

    public String getName() {
        return name;
    }
}
