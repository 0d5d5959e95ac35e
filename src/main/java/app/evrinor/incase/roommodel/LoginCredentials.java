/*
 * Room row holding the signed-in account's id, email and token. Users deletes every row before
 * inserting, so the table keeps only the latest login.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LoginCredentials {
    public String email;
    public String token;

    @PrimaryKey
    public int id;

    public LoginCredentials(int id, String email, String token) {
        this.id = id;
        this.email = email;
        this.token = token;
    }

    int getId() {
        return id;
    }

    String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    String getToken() {
        return token;
    }
}
