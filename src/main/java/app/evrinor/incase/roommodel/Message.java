/*
 * Stores messages as Room rows keyed by messageId, each with a subject, body, sender name, user
 * and case ids, and read, created and updated timestamps.
 */
package app.evrinor.incase.roommodel;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class Message {
    /**
     * Attachment's foreign key points at this column, so deleting a message also deletes its
     * attachments.
     */
    @PrimaryKey
    private long messageId;
    private String subject;
    private String sender_name;
    private String message;
    private long user_id;
    private long case_id;
    private Date read_at;
    private Date created_at;
    private Date updated_at;

    /**
     * Room skips this constructor and builds rows through the full constructor.
     */
    @Ignore
    public Message() {
    }

    /**
     * The parameter order puts subject, message and then sender_name, which differs from the field
     * order, so arguments must follow the parameters and not the fields.
     */
    public Message(long messageId, String subject, String message, String sender_name, long user_id, long case_id, Date read_at, Date created_at, Date updated_at) {
        this.messageId = messageId;
        this.subject = subject;
        this.sender_name = sender_name;
        this.message = message;
        this.user_id = user_id;
        this.case_id = case_id;
        this.read_at = read_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getCase_id() {
        return case_id;
    }

    public Date getRead_at() {
        return read_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    /**
     * read_at is the only field with a setter; the others are fixed once the constructor runs.
     */
    public void setRead_at(Date read_at) {
        this.read_at = read_at;
    }

    public String getSender_name() {
        return sender_name;
    }
}
