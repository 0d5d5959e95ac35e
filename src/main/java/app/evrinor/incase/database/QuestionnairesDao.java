/*
 * Room access to questionnaires of updates, the files uploaded as answers to single questions, and
 * each questionnaire's signature rows. The two counts give an update's progress. Each update
 * method changes only the columns it lists. Attachment lookups pair a numeric questionnaire id
 * with a String question id.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.QuestionnaireAttachments;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.roommodel.Questionnaires;

import java.util.Date;
import java.util.List;

/**
 * Questionnaires of updates, the files uploaded as answers and the parties who sign them. A
 * questionnaire is completed once completed_at is set.
 */
@Dao
public interface QuestionnairesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Questionnaires questionnaire);

    /**
     * Returns null when the questionnaire is not stored.
     */
    @Query("select * from Questionnaires where id = :id")
    Questionnaires getSyncQuestionnaire(long id);

    @Query("select count(*) from Questionnaires where update_id = :updateId")
    long countNumberOfQuestionnairesForUpdate(long updateId);

    /**
     * With countNumberOfQuestionnairesForUpdate this gives progress: 3 stored and 1 with
     * completed_at means 1 of 3 done.
     */
    @Query("select count(*) from Questionnaires where update_id = :updateId and completed_at is not null")
    long countCompletedQuestionnairesForUpdate(long updateId);

    /**
     * Only updated_at changes, passed as a long here, while other methods take Dates.
     */
    @Query("update Questionnaires set updated_at = :updatedAt where id = :id")
    void updateUpdatedAt(long updatedAt, long id);

    /**
     * Setting completed_at makes the questionnaire count as completed; updated_at is left as it
     * was.
     */
    @Query("update Questionnaires set completed_at = :completedAt where id = :id")
    void updateQuestionnairesCompletedAt(Date completedAt, long id);

    /**
     * Replaces the whole stored value text and leaves both timestamps untouched.
     */
    @Query("update Questionnaires set value = :value where id = :id")
    void updateQuestionnairesValue(String value, long id);

    /**
     * One statement sets completion, update time and the signatures count together, so no reader
     * sees one of them changed without the others.
     */
    @Query("update Questionnaires set completed_at = :completedAt, updated_at = :updatedAt, signatures = :signatures where id = :id")
    void updateQuestionnaireSignaturesCompletedAtUpdatedAt(Date completedAt, Date updatedAt, int signatures, long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAttachment(QuestionnaireAttachments attachment);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllQuestionAttachments(List<QuestionnaireAttachments> attachments);

    /**
     * Returns an empty list when that question has no uploads.
     */
    @Query("select * from QuestionnaireAttachments where questionnaire_id = :questionnaireId and question_id = :questionId")
    List<QuestionnaireAttachments> getSyncAttachmentsFor(long questionnaireId, String questionId);

    /**
     * Counts by question id alone, across every questionnaire, unlike getSyncAttachmentsFor.
     */
    @Query("select count(*) from QuestionnaireAttachments where question_id = :questionId")
    long countNumberOfQuestionAttachments(String questionId);

    @Query("update QuestionnaireAttachments set filePath = :filePath where id = :id")
    void updateQuestionAttachmentFilePath(long id, String filePath);

    /**
     * Deletes the row only; a file at its filePath is not touched by this query.
     */
    @Query("delete from QuestionnaireAttachments where id = :id")
    void deleteAttachment(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQuestionnaireSignature(QuestionnaireSignature signature);

    /**
     * Reads the table QuestionnaireSignatures, while the entity class is called
     * QuestionnaireSignature.
     */
    @Query("select * from QuestionnaireSignatures where questionnaire_id = :questionnaireId")
    LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(long questionnaireId);

    @Query("delete from Questionnaires")
    void deleteAll();

    @Query("delete from QuestionnaireAttachments")
    void deleteAllQuestionnaireAttachments();

    @Query("delete from QuestionnaireSignatures")
    void deleteAllQuestionnaireSignatures();
}
