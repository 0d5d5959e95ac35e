/*
 * Gson deserializer that turns one question JSON object into the matching QuestionValue subtype.
 * It writes the Gson tree back to text and re-parses it with org.json, reads the shared fields
 * with defaults for absent keys, then picks the subtype from the type string. Any type it does not
 * recognise falls back to FreetextQuestionValue. Every subtype gets the same thirteen constructor
 * arguments, the first being the full raw JSON text. A JSON null becomes a placeholder
 * QuestionValue, and any JSONException while reading gives null rather than a JsonParseException.
 */
package app.evrinor.incase.networking.GsonTypeConverters;

import app.evrinor.incase.apimodel.Updates.AddressUKQuestionValue;
import app.evrinor.incase.apimodel.Updates.AddressUKSplitQuestionValue;
import app.evrinor.incase.apimodel.Updates.BankDetailsQuestionValue;
import app.evrinor.incase.apimodel.Updates.BooleanQuestionValue;
import app.evrinor.incase.apimodel.Updates.DateQuestionValue;
import app.evrinor.incase.apimodel.Updates.FreetextQuestionValue;
import app.evrinor.incase.apimodel.Updates.FullNameQuestionValue;
import app.evrinor.incase.apimodel.Updates.ImagesQuestionValue;
import app.evrinor.incase.apimodel.Updates.MoneyQuestionValue;
import app.evrinor.incase.apimodel.Updates.MultiSelectQuestionValue;
import app.evrinor.incase.apimodel.Updates.PhoneNumberQuestionValue;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.apimodel.Updates.RadioQuestionValue;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionValueTypeConverter implements JsonDeserializer<QuestionValue> {

    @Override
    public QuestionValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        QuestionValue result;
        if(json.isJsonNull()) {
            List<String> tags = new ArrayList<>();
            // A JSON null gives a base QuestionValue with empty strings and an empty tag list,
            // with required and enabled set and isRule cleared. Unlike the parsed path, its
            // skipToYes and skipToNo are empty strings, not null.
            result = new QuestionValue("","","",tags, "", "", true, "",false, true,"", "","");
        } else {
            try {
                // toString writes the element back as JSON text. That text is parsed by org.json
                // here and is also passed unchanged to the subtype constructor.
                String jsonValue = json.toString();
                JSONObject jsonObj = new JSONObject(jsonValue);
                // Absent keys get defaults: required and isEnabled default to true, isRule to
                // false, and the strings to empty.
                boolean required = jsonObj.has("required") ? jsonObj.getBoolean("required") : true;
                String type = jsonObj.has("type") ? jsonObj.getString("type") : "";
                String id = jsonObj.has("id") ? jsonObj.getString("id") : "";
                String name = jsonObj.has("name") ? jsonObj.getString("name") : "";
                // tags is read without a has check, so a missing or non-array tags field throws
                // JSONException and the whole method returns null.
                JSONArray tagsJsonArray = jsonObj.getJSONArray("tags");

                List<String> tags = parseTags(tagsJsonArray);
                String question = jsonObj.has("question") ? jsonObj.getString("question") : "";
                String information = jsonObj.has("information") ? jsonObj.getString("information") : "";
                boolean isRule = jsonObj.has("isRule") ? jsonObj.getBoolean("isRule") : false;
                boolean isEnabled = jsonObj.has("isEnabled") ? jsonObj.getBoolean("isEnabled") : true;

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case gives the default. skipTo falls back to an empty string, but skipToYes and
                // skipToNo fall back to null, and callers must allow for that.
                String skipTo = !jsonObj.isNull("skipTo") ? jsonObj.getString("skipTo") : "";
                String skipToYes = !jsonObj.isNull("skipToYes") ? jsonObj.getString("skipToYes") : null;
                String skipToNo = !jsonObj.isNull("skipToNo") ? jsonObj.getString("skipToNo") : null;

                // Matching is exact and case-sensitive, so for example "Date", or a missing type
                // (""), goes to the default branch.
                switch (type) {
                    case "phone-number":
                        result = new PhoneNumberQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "name":
                        result = new FullNameQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "freetext":
                        result = new FreetextQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "date":
                        result = new DateQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "boolean":
                        result = new BooleanQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "bankdetails":
                        result = new BankDetailsQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "image":
                        result = new ImagesQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "addressuk":
                        result = new AddressUKQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "addressuk-split":
                        result = new AddressUKSplitQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled,skipTo, skipToYes, skipToNo);
                        break;
                    case "money":
                        result = new MoneyQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "radio":
                        result = new RadioQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "multiselect":
                        result = new MultiSelectQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    // Unknown types still build a freetext question but keep their own type
                    // string. For example, type "signature" yields a FreetextQuestionValue whose
                    // type is "signature".
                    default:
                        result = new FreetextQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                }
            } catch (JSONException e) {
                // A read failure is logged and null is returned, so Gson puts null where this
                // question was, and code using the result must handle null entries.
                Timber.e(e);
                return null;
            }

        }
        return result;
    }

    /**
     * Copies the array into a list in order and logs and skips any element getString cannot read.
     * For example, ["a", x, "b"] with an unreadable x gives ["a", "b"], and an empty array gives
     * an empty list.
     */
    private static List<String> parseTags(JSONArray tags) {
        List<String> tagsList = new ArrayList<>();

        for(int i=0; i < tags.length(); i++) {
            try {
                tagsList.add(tags.getString(i));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return tagsList;
    }

    /**
     * Returns the stored value for a present key and null for an absent one. A key present with
     * JSON null gives JSONObject.NULL rather than Java null, so callers that need to tell the two
     * apart should compare against JSONObject.NULL.
     */
    public static Object tryToGet(JSONObject jsonObj, String key) {
        Object result;
        if(jsonObj.has(key)) {
            result = jsonObj.opt(key);
        } else {
            result = null;
        }

        return result;
    }

}
