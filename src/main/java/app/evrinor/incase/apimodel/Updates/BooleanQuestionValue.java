/*
 * Reads the yes/no answer from the "is_yes" key of the nested "value" object into a nullable
 * Boolean, after QuestionValue stores the shared question attributes.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BooleanQuestionValue extends QuestionValue {

    /**
     * Stays null when there is no answer. A missing or non-object "value", a missing "is_yes" key
     * or a JSON error all leave it unset, so callers of isBooleanValue must check for null before
     * unboxing.
     */
    Boolean booleanValue;

    public Boolean isBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public BooleanQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "is_yes": false
                }
            }
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);

            if (jsonObject.has("value")) {

                // optJSONObject returns null instead of throwing when "value" is not an object, so
                // a JSON null answer leaves the field unset without logging an error.
                JSONObject valueJson = jsonObject.optJSONObject("value");
                if (valueJson != null) {
                    if (valueJson.has("is_yes")) {
                        // This value can be either true or false
                        booleanValue = valueJson.getBoolean("is_yes");
                    }
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }
}
