/*
 * Merges two Room-backed LiveData streams for one update into a single LiveData of pairs, so an
 * observer sees documents and questionnaires together. Both sources write into the latest-value
 * fields, and every emission pairs those fields, so the first emission usually holds null on one
 * side.
 */
package app.evrinor.incase;

import android.content.Context;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.Questionnaires;

import java.util.List;

/**
 * The documents and questionnaires of one update as one stream: each change of either list emits
 * the pair of the latest two lists (a list not loaded yet is null).
 */
public class BaseItemModel {

    private final MediatorLiveData<Pair<List<Document>, List<Questionnaires>>> combinedLiveData = new MediatorLiveData<>();
    private List<Document> documents;
    private List<Questionnaires> questionnaires;

    /**
     * The sources are observed only while the combined LiveData has an active observer. For
     * example, documents arriving first give (3 documents, null), and questionnaires arriving next
     * give (3 documents, 2 questionnaires).
     */
    public BaseItemModel(Context context, long updateId) {
        AppDatabase db = AppDatabase.getDatabase(context.getApplicationContext());
        LiveData<List<Document>> documentLiveData = db.documentDao().getDocumentsForUpdate(updateId);
        LiveData<List<Questionnaires>> questionnaireLiveData = db.questionsDao().getQuestionnairesListForUpdate(updateId);

        combinedLiveData.addSource(documentLiveData, documentList -> {
            documents = documentList;
            combinedLiveData.setValue(Pair.create(documents, questionnaires));
        });
        combinedLiveData.addSource(questionnaireLiveData, questionnaireList -> {
            questionnaires = questionnaireList;
            combinedLiveData.setValue(Pair.create(documents, questionnaires));
        });
    }

    public LiveData<Pair<List<Document>, List<Questionnaires>>> getCombinedLiveData() {
        return combinedLiveData;
    }
}
