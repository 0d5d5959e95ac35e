/*
 * Reads a free-text answer from the "text" key of the nested "value" object into a string, exposed
 * through getTextValue and setTextValue.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FreetextQuestionValue extends QuestionValue {

    /**
     * Has three possible outcomes: the parsed text; null when "value" or "text" is missing; and an
     * empty string after a JSON error. Callers must therefore handle both null and empty.
     */
    String freetextValue;

    public String getTextValue() {
        return freetextValue;
    }

    public void setTextValue(String textValue) {
        freetextValue = textValue;
    }

    public FreetextQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "text": ""
                }
            }
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {

                // Throws when "value" is not an object, which sends control to the catch block
                // that sets the empty string.
                JSONObject valueJson = jsonObject.getJSONObject("value");
                if (valueJson.has("text")) {
                    freetextValue = valueJson.getString("text");
                }
            }
        } catch (JSONException e) {
            freetextValue = "";
            Timber.e(e);
        }
    }
}
