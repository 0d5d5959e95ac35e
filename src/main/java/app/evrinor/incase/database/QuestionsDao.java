/*
 * Room access to a questionnaire's questions and to the questionnaire lists the screens observe.
 * Questions come back in rowid order, which follows insertion. Because a REPLACE insert deletes
 * the old row and inserts a new one, rewriting a question usually moves it to the end.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.Questionnaires;

import java.util.List;

/**
 * Questions of a questionnaire (matched on questionnairesId, the stored questionnaire's id, in the
 * order the sync wrote them) and the questionnaire lists the screens observe.
 */
@Dao
public interface QuestionsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Question question);

    /**
     * All stored questionnaires, whatever their update.
     */
    @Query("select * from Questionnaires")
    LiveData<List<Questionnaires>> getQuestionnairesList();

    @Query("select * from Questionnaires where update_id = :updateId")
    LiveData<List<Questionnaires>> getQuestionnairesListForUpdate(long updateId);

    @Query("select * from Questionnaires where id = :id")
    LiveData<Questionnaires> getQuestionnaireById(long id);

    @Query("select * from Question where questionnairesId = :questionnairesId order by rowid")
    LiveData<List<Question>> getQuestionsList(long questionnairesId);

    @Query("select * from Question where questionnairesId = :questionnairesId order by rowid")
    List<Question> getSyncQuestionsList(long questionnairesId);

    /**
     * Returns null when no question has this String id.
     */
    @Query("select * from Question where id = :id")
    Question getSyncQuestion(String id);

    @Query("update Question set value = :value where id = :id")
    void updateValue(String value, String id);

    @Query("update Question set isEnabled = :isEnabled where id = :id")
    void updateIsEnabled(boolean isEnabled, String id);

    /**
     * Writes value and isEnabled in one statement, so observers of getQuestionsList see a single
     * change.
     */
    @Query("update Question set value = :value, isEnabled = :isEnabled where id = :id")
    void updateValueAndEnabled(String value, boolean isEnabled, String id);

    @Query("delete from Question")
    void deleteAll();
}
