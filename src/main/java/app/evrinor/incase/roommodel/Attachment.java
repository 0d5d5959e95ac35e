/*
 * Stores the files attached to messages, with each row linked to one Message row through
 * message_id and a local file path filled in after the row is built.
 */
package app.evrinor.incase.roommodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import static androidx.room.ForeignKey.CASCADE;

/**
 * Deleting a Message row also deletes its attachments through the cascade. The index on message_id
 * serves that lookup and per-message queries, and an insert whose message_id matches no Message
 * row fails while foreign keys are enforced.
 */
@Entity(foreignKeys = @ForeignKey(entity = Message.class, parentColumns = "messageId", childColumns = "message_id", onDelete = CASCADE),
        indices = {@Index("message_id")}
    )
public class Attachment {

    @PrimaryKey
    @NonNull
    private long id;

    private String type;
    private String filename;

    @ColumnInfo(name = "message_id")
    private long messageId;
    // The local copy of the file, stored by MessageAdapter once downloaded; null until then.
    private String filePath;

    // Room skips this constructor, builds rows with the four-argument one, and then sets filePath
    // through its setter.
    @Ignore
    public Attachment() {
    }

    public Attachment(@NonNull long id, String type, String filename, long messageId) {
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

    public long getMessageId() {
        return messageId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
