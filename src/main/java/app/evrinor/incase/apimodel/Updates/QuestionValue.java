/*
 * Base type for a parsed question answer. It keeps the raw JSON answer string together with the
 * question's descriptive attributes, flags and skip targets. Subclasses pass every argument to
 * this constructor first and then parse the raw string into their own typed fields.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

public class QuestionValue {

    /**
     * Package-private, unlike the other fields, so only classes in this package read it directly;
     * code outside the package uses getJsonValue.
     */
    String jsonValue;
    protected String id;
    protected String name;
    protected List<String> tags;
    protected String type;
    protected String question;
    protected boolean required;
    protected String information;
    protected boolean isRule;
    protected boolean isEnabled;
    protected String skipTo;
    protected String skipToYes;
    protected String skipToNo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getInformation() {
        return information;
    }

    public String getQuestion() { return question; }

    public boolean isRule() {
        return isRule;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getSkipTo() {
        return skipTo;
    }

    public String getSkipToYes() {
        return skipToYes;
    }

    public String getSkipToNo() {
        return skipToNo;
    }


    public QuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        jsonValue = pValue;
        id = pId;
        name = pName;
        // The list reference is kept as given, so later changes the caller makes to that list show
        // through getTags.
        tags = pTags;
        type = pType;
        question = pQuestion;
        required = pIsRequired;
        information = pInformation;
        isRule = pIsRule;
        isEnabled = pIsEnabled;
        skipTo = pSkipTo;
        skipToYes = pSkipToYes;
        skipToNo = pSkipToNo;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    /**
     * Returns true unconditionally for every instance.
     */
    public boolean isValue() {
        return true;
    }
}
