/*
 * One message record: subject and body, user and case ids, read, created and updated timestamps, a
 * sender name, a nested MessagingUserDto and a list of MessagingAttachmentsDto. Only getters
 * exist, so read_at and every other reference field stay null unless they are assigned from
 * outside the class.
 */
package app.evrinor.incase.apimodel.Messaging;

import java.util.Date;
import java.util.List;

public class MessagingDto {
    private long id;
    private String subject;
    private String message;
    private long user_id;
    private long case_id;
    private Date read_at;
    private Date created_at;
    private Date updated_at;
    private MessagingUserDto user;
    private List<MessagingAttachmentsDto> attachments;
    private String sender_name;

    public long getId() {
        return id;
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

    public MessagingUserDto getUser() {
        return user;
    }

    public List<MessagingAttachmentsDto> getAttachments() {
        return attachments;
    }

    public String getSender_name() {
        return sender_name;
    }
}
