/*
 * Reads a single date answer from the "date" key of the nested "value" object, converting it with
 * DateUtils.fromISO8601UTC, after QuestionValue stores the shared attributes.
 */
package app.evrinor.incase.apimodel.Updates;

import app.evrinor.incase.utilities.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DateQuestionValue extends QuestionValue {

    /**
     * Remains null when "value" or its "date" key is missing, or when a JSON error occurs before
     * the assignment, so getDate can return null.
     */
    Date date;

    public Date getDate() {
        return date;
    }

    public DateQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "date": "<ISO 8601 UTC date>"
                }
            }
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);

            if (jsonObject.has("value")) {

                // A non-object "value" throws here, so the error is logged and date stays null.
                JSONObject valueJson = jsonObject.getJSONObject("value");
                if (valueJson.has("date")) {
                    date = DateUtils.fromISO8601UTC(valueJson.getString("date"));
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }
}
