/*
 * Holds a question whose answer is a list of QuestionValueOption entries, which starts out empty.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

public class CombinedTypeQuestionValue extends QuestionValue {

    List<QuestionValueOption> options;

    public CombinedTypeQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        // The value is not parsed here; options are filled in through setOptions
        this.options = new ArrayList<>();
    }

    /**
     * A fresh object returns an empty list here; the result is null only if setOptions was given
     * null.
     */
    public List<QuestionValueOption> getOptions() {
        return options;
    }

    /**
     * Stores the given list itself, so later changes made through either reference are shared.
     */
    public void setOptions(List<QuestionValueOption> options) {
        this.options = options;
    }
}
