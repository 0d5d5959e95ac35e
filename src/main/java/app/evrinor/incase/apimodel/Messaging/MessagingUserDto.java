/*
 * Holds a message sender's id, email, name and timestamps as received from the server. It has no
 * setters and no constructor that sets fields, so instances are read-only after they are filled.
 */
package app.evrinor.incase.apimodel.Messaging;

import java.util.Date;

/**
 * The sender of a message, as nested in MessagingDto.
 */
public class MessagingUserDto {
    private long id;
    private String email;
    private String name;
    private Date created_at;
    private Date updated_at;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
