/*
 * Holds three numeric ids: its own, a user's and a questionnaire's. It has getters only, and each
 * id defaults to 0.
 */
package app.evrinor.incase.apimodel.IdCheck;

public class SourceOfFundsDto {
    private long id;
    private long user_id;
    private long questionnaire_id;

    public long getId() {
        return id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }
}
