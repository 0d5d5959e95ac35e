/*
 * Read-only view of one question in a case update: its identifiers, text, tag list, type and
 * parsed QuestionValue, exposed only through getters.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

public class CaseUpdateQuestionDto {

    private String id;
    private String name;
    private String question;
    private List<String> taqs;
    private String type;
    private QuestionValue value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTaqs() {
        return taqs;
    }

    public String getType() {
        return type;
    }

    public QuestionValue getValue() {
        return value;
    }

    /**
     * Returns true unconditionally, whatever value holds, like QuestionValue.isValue.
     */
    public boolean isValue() {
        return true;
    }

    public String getQuestion() {
        return question;
    }
}
