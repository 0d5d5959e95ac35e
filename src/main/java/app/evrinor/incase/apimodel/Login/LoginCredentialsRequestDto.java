/*
 * Public email and password fields; LoginCredentialsDto has these plus id and token.
 */
package app.evrinor.incase.apimodel.Login;

public class LoginCredentialsRequestDto {
    public String email;
    public String password;
}
