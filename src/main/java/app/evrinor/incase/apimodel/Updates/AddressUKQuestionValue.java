/*
 * Holds the answer to a UK address question, split into house number and street, locality, town
 * and postcode, each with a getter and a setter. QuestionValue first stores the shared question
 * attributes and the raw JSON answer, then this constructor reads the four keys from the nested
 * "value" object. If the top-level "value" key is absent, no branch runs and all four fields stay
 * null. A JSON error anywhere resets all four fields to empty strings and logs the exception.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddressUKQuestionValue extends QuestionValue {

    private String houseNumberAndStreet;
    private String locality;
    private String town;
    private String postCode;

    public String getHouseNumberAndStreet() {
        return houseNumberAndStreet;
    }

    public void setHouseNumberAndStreet(String houseNumberAndStreet) {
        this.houseNumberAndStreet = houseNumberAndStreet;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public AddressUKQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        // Runs before parsing, so the base object already holds pValue and the shared attributes
        // even when the JSON below fails.
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "locality": "",
                    "house_number_street_name": "",
                    "town": "",
                    "postcode": ""
                }
            }
            Missing keys are stored as empty strings.
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);

            if (jsonObject.has("value")) {

                // getJSONObject throws JSONException when "value" is not an object, for example
                // JSON null or a string, which sends control to the catch block.
                JSONObject valueJson = jsonObject.getJSONObject("value");

                if (valueJson.has("house_number_street_name")) {
                    houseNumberAndStreet = valueJson.getString("house_number_street_name");
                } else {
                    houseNumberAndStreet = "";
                }

                if (valueJson.has("locality")) {
                    locality = valueJson.getString("locality");
                } else {
                    locality = "";
                }

                if (valueJson.has("town")) {
                    town = valueJson.getString("town");
                } else {
                    town = "";
                }

                if (valueJson.has("postcode")) {
                    postCode = valueJson.getString("postcode");
                } else {
                    postCode = "";
                }
            }
        } catch (JSONException e) {
            // Fields read before the failure are overwritten too, so no half-parsed address is
            // kept. For example, a JSON null postcode makes getString throw after the first three
            // fields were read, and all four still end up empty.
            houseNumberAndStreet = "";
            locality = "";
            town = "";
            postCode = "";
            Timber.e(e);
        }
    }
}
