/*
 * Describes one questionnaire sent with a case update. It holds the ids that link it to the
 * questionnaire and to the update, its timestamps, attachments, signature records and questions.
 * Every field is exposed through a getter only.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;
import java.util.List;

public class CaseUpdateQuestionnairesDto {

    private List<QuestionnaireAttachmentsDto> attachments;
    private Date completed_at;
    private Date created_at;
    private long id;
    private String name;
    private long questionnaire_id;
    private List<QuestionnaireSignaturesDto> questionnaire_signatures;
    /**
     * Typed as the base QuestionValue, so each element may be any of its subclasses; callers need
     * the runtime subclass to reach the parsed answer fields.
     */
    private List<QuestionValue> questions;
    /**
     * These signature counts are plain ints, separate from the questionnaire_signatures list, and
     * nothing in this class keeps them in step with it.
     */
    private int required_signatures;
    private int signatures;
    private long update_id;
    private Date updated_at;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<QuestionValue> getQuestions() {
        return questions;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public int getSignatures() {
        return signatures;
    }

    public Date getCompleted_at() {
        return completed_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public List<QuestionnaireAttachmentsDto> getAttachments() {
        return attachments;
    }

    public int getRequired_signatures() {
        return required_signatures;
    }

    public List<QuestionnaireSignaturesDto> getQuestionnaire_signatures() {
        return questionnaire_signatures;
    }
}
