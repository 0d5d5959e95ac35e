/*
 * Supplies a questionnaire screen with the selected update, all questionnaires, those linked to an
 * update, one questionnaire, its questions and its signatures, all read through DeskDrawer.
 * init(messageId) must run first: it fetches DeskDrawer and calls setMessageId, whose refresh
 * binds selectedMessage and questionnaireList. It then binds the questionnaire and its signatures
 * to the same id. Two getters build a new LiveData on every call instead of returning a stored
 * one.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.roommodel.Questionnaires;

import java.util.List;

public class QuestionnaireViewModel extends AndroidViewModel {

    public LiveData<CaseUpdate> selectedMessage;

    private LiveData<List<Questionnaires>> questionnaireList;
    private LiveData<List<Questionnaires>> questionnaireListForUpdate;
    private LiveData<Questionnaires> questionnaireLiveData;
    private LiveData<List<Question>> questionList;


    private long messageId;
    private DeskDrawer deskDrawer;
    private LiveData<List<QuestionnaireSignature>> questionnaireSignaturesLiveData;

    public QuestionnaireViewModel(@NonNull Application application) {
        super(application);

    }

    public void init(final long messageId) {

        this.messageId = messageId;

        // Must come before setMessageId, whose refresh dereferences deskDrawer.
        deskDrawer = DeskDrawer.getInstance(getApplication().getApplicationContext());

        setMessageId(messageId);

        // The same messageId serves as update id for getUpdate and as id for the questionnaire and
        // its signatures.
        questionnaireLiveData = deskDrawer.getQuestionnaireById(messageId);
        questionnaireSignaturesLiveData = deskDrawer.getQuestionnaireSignatures(messageId);
    }

    public boolean isInitialized() {
        return messageId > 0 || deskDrawer != null;
    }

    public LiveData<List<Questionnaires>> getQuestionnaireList() {
        return questionnaireList;
    }

    /**
     * Queries DeskDrawer again on each call and overwrites questionList, so observers are attached
     * to whichever instance that call returned.
     */
    public LiveData<List<Question>> getQuestionList() {
        this.questionList = deskDrawer.getQuestionList(messageId);
        return questionList;
    }

    public LiveData<Questionnaires> getQuestionnaireLiveData() {
        return questionnaireLiveData;
    }

    /**
     * Like getQuestionList, this builds a new LiveData per call, here keyed by updateId rather
     * than messageId.
     */
    public LiveData<List<Questionnaires>> getQuestionnaireListForUpdate(long updateId) {
        questionnaireListForUpdate = deskDrawer.getQuestionnairesListForUpdate(updateId);
        return questionnaireListForUpdate;
    }
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        refresh();
    }

    /**
     * getQuestionnairesList takes no id, so questionnaireList does not follow messageId, unlike
     * selectedMessage.
     */
    private void refresh() {
        selectedMessage = deskDrawer.getUpdate(messageId);
        questionnaireList = deskDrawer.getQuestionnairesList();
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData() {
        return questionnaireSignaturesLiveData;
    }
}
