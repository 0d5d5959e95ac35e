/*
 * Holds a user's id, name and email in private fields with no accessors.
 */
package app.evrinor.incase.apimodel.Users;

public class ChangePasswordDto {
    private long id;
    private String name;
    private String email;
}
