/*
 * Mutable public fields for email, id, password and token, with no accessors.
 */
package app.evrinor.incase.apimodel.Login;

public class LoginCredentialsDto {
    public String email;
    public int id;
    public String password;
    public String token;
}
