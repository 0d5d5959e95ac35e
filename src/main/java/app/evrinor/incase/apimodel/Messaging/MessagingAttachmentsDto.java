/*
 * One message attachment, with all four values set through the constructor; MessagingDto carries a
 * list of these.
 */
package app.evrinor.incase.apimodel.Messaging;

public class MessagingAttachmentsDto {
    private String type;
    private String filename;
    private long messageId;
    private long id;

    /**
     * Arguments come in the order id, type, filename, messageId, which differs from the order the
     * fields are declared in.
     */
    public MessagingAttachmentsDto(long id, String type, String filename, long messageId) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.messageId = messageId;

    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }
}
