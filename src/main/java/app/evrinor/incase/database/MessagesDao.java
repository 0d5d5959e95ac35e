/*
 * Room queries for a case's messages, the users who sent them and each message's attachments.
 * Screens observe getCaseMessages, while the plain-return methods give the same data at once to
 * code that must read before it writes. Each delete empties one table only.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.Attachment;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.MessagingUser;

import java.util.Date;
import java.util.List;

/**
 * Messages of a case (oldest first), their senders and their attachments.
 */
@Dao
public interface MessagesDao {

    /**
     * REPLACE on the key overwrites a message that is stored again instead of adding a second row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Message message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessagingUser user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Attachment attachment);

    @Query("select * from Message where case_id = :caseId order by created_at")
    LiveData<List<Message>> getCaseMessages(long caseId);

    @Query("select * from Message where case_id = :caseId order by created_at")
    List<Message> getSyncCaseMessages(long caseId);

    /**
     * Looks up by messageId, the message's own key column; returns null when absent.
     */
    @Query("select * from Message where messageId = :messageId")
    Message getSyncMessage(long messageId);

    @Query("select * from MessagingUser where id = :userId")
    MessagingUser getSyncMessageUser(long userId);

    /**
     * Returns an empty list when the message has no attachments.
     */
    @Query("select * from Attachment where message_id = :messageId")
    List<Attachment> getSyncMessageAttachment(long messageId);

    /**
     * The new updated_at makes the local copy newer than the server's, so the next sync sends
     * read_at.
     */
    @Query("update Message set read_at = :readAt, updated_at = :readAt where messageId = :messageId")
    void updateReadAt(Date readAt, long messageId);

    /**
     * The attachment id comes first and the path second, the reverse of updateReadAt's
     * value-then-id order.
     */
    @Query("update Attachment set filePath = :filePath where id = :id")
    void updateFilePath(long id, String filePath);

    @Query("delete from Message")
    void deleteAll();

    @Query("delete from Attachment")
    void deleteAllAttachments();

    @Query("delete from MessagingUser")
    void deleteAllMessagingUsers();
}
