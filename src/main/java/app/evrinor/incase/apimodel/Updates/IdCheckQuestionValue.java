/*
 * Reads the result of an identity check answer from the nested "value" object, after QuestionValue
 * stores the shared attributes. The result is a numeric user id, an applicant id and a completion
 * time. On a JSON error the catch block resets all three fields without logging.
 */
package app.evrinor.incase.apimodel.Updates;

import app.evrinor.incase.utilities.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCheckQuestionValue extends QuestionValue{

    /**
     * Can end up with two different defaults. It is -1 when "value" exists but lacks "id", or when
     * parsing fails. It is the primitive default 0 when the top-level "value" key is absent,
     * because no branch then assigns it.
     */
    private long userId;
    private String applicantId;
    private Date completedAt;

    public long getUserId() {
        return userId;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public IdCheckQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "id": 0,
                    "applicant_id": "",
                    "completed_at": "<ISO 8601 UTC date>"
                }
            }
            A missing id is stored as -1, other missing keys as null.
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                JSONObject valueObject = jsonObject.getJSONObject("value");

                if (valueObject.has("id")) {
                    // getLong throws if "id" is JSON null or not numeric, which resets all three
                    // fields in the catch block.
                    userId = valueObject.getLong("id");
                } else {
                    userId = -1;
                }

                if (valueObject.has("applicant_id")) {
                    applicantId = valueObject.getString("applicant_id");
                } else {
                    applicantId = null;
                }

                if (valueObject.has("completed_at")) {
                    completedAt = DateUtils.fromISO8601UTC(valueObject.getString("completed_at"));
                } else {
                    completedAt = null;
                }
            }
        } catch (JSONException e) {
            // Discards values already read, so a failure at completed_at still leaves userId at -1
            // and the other two fields null.
            userId = -1;
            applicantId = null;
            completedAt = null;
        }
    }
}
