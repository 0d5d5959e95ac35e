/*
 * Callback interface for a questionnaire screen: paging (next, previous, next page, set page),
 * rule checks on boolean and radio answers, and sending the collected JSON responses along with a
 * progress bar and button.
 */
package app.evrinor.incase.roommodel;

import android.widget.Button;
import android.widget.ProgressBar;

import org.json.JSONObject;

public interface QuestionActionListener {

    void onCheckBooleanRule(boolean skipRule, boolean isChecked);

    void onNextPageClick();

    void onSendQuestionnaire(JSONObject questionnairesReponses, Question question, ProgressBar progressBar, Button nextpagebtn);

    void onNextClick();

    void onPreviousClick();

    void onCheckRadioRule(Question question, String checkedValue, String skipTo);

    void onSetPage(int page);
}
