package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A JSON null comes back as the text "null" (JSONObject.getString), which the callers treat as no
 * answer. A missing key leaves the field null.
 */
public class PhoneNumberQuestionValue extends QuestionValue {

    /**
     * Stays null when its key is missing or the value does not parse.
     */
    String phoneNumber;
    String comment;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getComment() {
        return comment;
    }

    public PhoneNumberQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "phoneNumber": "+44 20 7946 0000",
                    "comment": ""
                }
            }
        */
        try {
            // Text that is not a JSON object, or a "value" that is not an object, throws. The
            // exception is only logged and both fields stay null.
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                JSONObject valueJson = jsonObject.getJSONObject("value");
                if (valueJson.has("phoneNumber")) {
                    // The key is camelCase "phoneNumber". getString also returns an unquoted
                    // number as its text.
                    phoneNumber = valueJson.getString("phoneNumber");
                }
                if (valueJson.has("comment")) {
                    comment = valueJson.getString("comment");
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }
}
