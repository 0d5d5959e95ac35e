/*
 * Room entity for the sender of a message, holding the user's details plus message_id, which
 * points at the message the row came from. Room builds rows with the six-argument constructor.
 */
package app.evrinor.incase.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The sender of a message, keyed by the user id; a later message of the same user replaces the
 * row.
 */
@Entity
public class MessagingUser {
    @PrimaryKey
    private long id;
    private String email;
    private String name;
    private Date created_at;
    private Date updated_at;

    /**
     * Because the key is the user id, only one message id per user is ever held.
     */
    @ColumnInfo(name = "message_id")
    private long messageId;

    /**
     * Ignored by Room, so objects made with it keep default values.
     */
    @Ignore
    public MessagingUser() {
    }

    /**
     * The constructor Room uses; its parameter names match the fields.
     */
    public MessagingUser(long id, String email, String name, Date created_at, Date updated_at, long messageId) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.messageId = messageId;
    }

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

    public long getMessageId() {
        return messageId;
    }
}
