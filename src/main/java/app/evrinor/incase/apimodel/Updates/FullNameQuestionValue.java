package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A JSON null in a part comes back as the text "null" (JSONObject.getString), which the callers
 * treat as empty. A missing key leaves that part null.
 */
public class FullNameQuestionValue extends QuestionValue {

    /**
     * Each part stays null when its key is missing or the value does not parse.
     */
    String title;
    String firstname;
    String middlename;
    String surname;

    public String getTitle() {
        return title;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public String getSurname() {
        return surname;
    }

    public FullNameQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "title": "",
                    "first_name": "",
                    "middle_names": "",
                    "last_name": ""
                }
            }
        */
        try {
            // Text that is not a JSON object throws JSONException, which is only logged. All four
            // parts then stay null.
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                // Throws when "value" is not an object, with the same result. getString never
                // throws for a key that is present, so once past this line no part is lost.
                JSONObject valueJson = jsonObject.getJSONObject("value");
                if (valueJson.has("title")) {
                    // getString gives the text of any value, e.g. a number 5 reads "5".
                    title = valueJson.getString("title");
                }
                if (valueJson.has("first_name")) {
                    // The JSON keys differ from the fields: first_name, middle_names and last_name
                    // fill firstname, middlename and surname.
                    firstname = valueJson.getString("first_name");
                }
                if (valueJson.has("middle_names")) {
                    middlename = valueJson.getString("middle_names");
                }
                if (valueJson.has("last_name")) {
                    surname = valueJson.getString("last_name");
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }
}
