/*
 * Parses a UK address answer whose house name or number and street name arrive as separate keys,
 * along with locality, town and postcode, into five string fields with getters and setters.
 * QuestionValue keeps the shared attributes and the raw JSON, and this constructor then reads the
 * five keys from the nested "value" object in turn. When the top-level "value" key is missing,
 * every field stays null; a missing inner key gives an empty string instead.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddressUKSplitQuestionValue extends QuestionValue {

    private String houseNameOrNumber;
    private String streetName;
    private String locality;
    private String town;
    private String postCode;

    public String getHouseNameOrNumber() {
        return houseNameOrNumber;
    }

    public void setHouseNameOrNumber(String houseNameOrNumber) {
        this.houseNameOrNumber = houseNameOrNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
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

    public AddressUKSplitQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        // Runs before parsing, so the base object already holds pValue and the shared attributes
        // even when the JSON below fails to parse.
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "house_name_or_number": "",
                    "street_name": "",
                    "locality": "",
                    "town": "",
                    "postcode": ""
                }
            }
            Missing keys are stored as empty strings.
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);

            if (jsonObject.has("value")) {

                // Throws JSONException when "value" holds anything other than an object, such as
                // JSON null, which skips all five key reads.
                JSONObject valueJson = jsonObject.getJSONObject("value");

                if (valueJson.has("house_name_or_number")) {
                    houseNameOrNumber = valueJson.getString("house_name_or_number");
                } else {
                    houseNameOrNumber = "";
                }

                if (valueJson.has("street_name")) {
                    streetName = valueJson.getString("street_name");
                } else {
                    streetName = "";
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
            // Clears all five fields, including any read before the error, so callers see either a
            // full parse or an all-empty address. The exception is then logged through Timber.
            houseNameOrNumber = "";
            streetName = "";
            locality = "";
            town = "";
            postCode = "";
            Timber.e(e);
        }
    }
}
