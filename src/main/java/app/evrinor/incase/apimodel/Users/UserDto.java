package app.evrinor.incase.apimodel.Users;

import java.util.List;

/**
 * Pairs a user id and email with a list of CaseDto entries in public fields.
 */
public class UserDto {
    public long id;
    public String email ;
    public List<CaseDto> cases ;
}
