/*
 * Exposes the signature records of one questionnaire as LiveData. The repository is fetched in the
 * constructor and the data in init.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.repositories.Questionnaires;
import app.evrinor.incase.roommodel.QuestionnaireSignature;

import java.util.List;

public class QuestionnairePartySelectionViewModel extends AndroidViewModel {
    private final Questionnaires questionnaireRepository;
    /**
     * Null until init(questionnaireId) runs. A second init swaps the reference, so observers must
     * attach after it.
     */
    public LiveData<List<QuestionnaireSignature>> signatures;

    public QuestionnairePartySelectionViewModel(@NonNull Application application) {
        super(application);

        questionnaireRepository = Questionnaires.getInstance(application);
    }

    public void init(long questionnaireId) {
        signatures = questionnaireRepository.getQuestionnaireSignaturesLiveData(questionnaireId);
    }


}
