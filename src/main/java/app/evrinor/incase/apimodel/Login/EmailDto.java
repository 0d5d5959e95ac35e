/*
 * Read-only pair of an email address and an int id, with getters only.
 */
package app.evrinor.incase.apimodel.Login;

public class EmailDto {
    private String email;
    private int id;

    public String getEmail() {
        return email;
    }
    
    public int getId() {
        return id;
    }
    
}
