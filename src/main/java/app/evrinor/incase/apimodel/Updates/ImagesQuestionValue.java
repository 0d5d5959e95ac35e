/*
 * Collects the image URLs of an answer whose "value" is a JSON array of strings into a list, after
 * QuestionValue stores the shared attributes.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagesQuestionValue extends QuestionValue {

    private List<String> images;

    public ImagesQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": [
                    "<image url>",
                    "<image url>"
                ]
            }
        */
        images = new ArrayList<>();
        // images was created just above, so it stays an empty list, not null, when parsing fails
        // or "value" is missing.
        try {
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                // optJSONArray yields null for a non-array value such as an object or JSON null,
                // which leaves the list empty without an error.
                JSONArray valueItems = jsonObject.optJSONArray("value");
                if (valueItems != null) {
                    for (int i = 0; i < valueItems.length(); i++) {
                        // If an element cannot be read as a string, the loop stops, and URLs added
                        // before it stay in the list.
                        String imageUrl = valueItems.getString(i);
                        images.add(imageUrl);
                    }
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }
}
