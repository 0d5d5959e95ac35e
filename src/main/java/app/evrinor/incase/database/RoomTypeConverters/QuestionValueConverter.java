/*
 * Rebuilds a stored question from its JSON text, choosing the QuestionValue subclass by the "type"
 * field, and stores a question as the JSON text it reports. Reading first checks six required
 * keys. It then reads optional flags and skip targets with defaults, and passes the raw input
 * string plus the parsed fields to the chosen constructor. Invalid JSON or a missing required key
 * gives null, and parse errors are logged through Timber.
 */
package app.evrinor.incase.database.RoomTypeConverters;

import androidx.room.TypeConverter;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionValueConverter {

    /**
     * The value key is only checked for presence here; its contents are not read, and they reach
     * the subclass only inside the raw jsonString passed as the first argument.
     */
    @TypeConverter
    public static QuestionValue toQuestionValue(String jsonString) {
        try {
            // Text that is not a JSON object throws JSONException, which the catch below turns
            // into a null result.
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("type") && jsonObject.has("id") && jsonObject.has("name") &&
                    jsonObject.has("tags") && jsonObject.has("value") && jsonObject.has("question")) {

                // Optional keys fall back to defaults when absent: required and isEnabled to true,
                // isRule to false, information to an empty string, and skipTo, skipToYes and
                // skipToNo to null. As a result, information is never null but the skip targets
                // can be.
                boolean required = true;
                if (jsonObject.has("required")) {
                    // A present value that org.json cannot read as a boolean throws JSONException,
                    // so the whole conversion returns null rather than using the default.
                    required = jsonObject.getBoolean("required");
                }
                String type = jsonObject.getString("type");
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                List<String> tags = parseTags(jsonObject.getJSONArray("tags"));
                String question = jsonObject.getString("question");
                String information = "";
                if (jsonObject.has("information")) {
                    information = jsonObject.getString("information");
                }
                boolean isRule = false;
                if (jsonObject.has("isRule")) {
                    isRule  = jsonObject.getBoolean("isRule");
                }
                boolean isEnabled = true;
                if (jsonObject.has("isEnabled")) {
                    isEnabled  = jsonObject.getBoolean("isEnabled");
                }
                String skipTo = null;
                if (jsonObject.has("skipTo")) {
                    skipTo  = jsonObject.getString("skipTo");
                }
                String skipToYes = null;
                if (jsonObject.has("skipToYes")) {
                    skipToYes  = jsonObject.getString("skipToYes");
                }
                String skipToNo = null;
                if (jsonObject.has("skipToNo")) {
                    skipToNo  = jsonObject.getString("skipToNo");
                }
                // Matching is exact and case-sensitive, so for example "Radio" or "address-uk"
                // matches no case and reaches the default branch.
                switch (type) {
                    case "freetext":
                        // Every branch passes the same thirteen arguments in the same order,
                        // starting with the unparsed input string; only the subclass differs.
                        return new FreetextQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "phone-number":
                        return new PhoneNumberQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "name":
                        return new FullNameQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "date":
                        return new DateQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "boolean":
                        return new BooleanQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "bankdetails":
                        return new BankDetailsQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "image":
                        return new ImagesQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "addressuk":
                        return new AddressUKQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "addressuk-split":
                        return new AddressUKSplitQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "money":
                        return new MoneyQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "radio":
                        return new RadioQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    case "multiselect":
                        return new MultiSelectQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                    // Unrecognised types are built as free-text questions but keep their own type
                    // string; for example, a "signature" type becomes a FreetextQuestionValue
                    // whose type is still "signature".
                    default:
                        return new FreetextQuestionValue(jsonString, id, name, tags, type, question,required, information, isRule,  isEnabled, skipTo, skipToYes, skipToNo);
                }
            }


        } catch (JSONException e) {
            // Only JSONException is caught; it is logged and control falls through to the null
            // return.
            Timber.e(e);
        }
        // Reached both for a missing required key and for a caught parse error, so a null result
        // does not say which one happened.
        return null;
    }

    /**
     * Stores the JSON text the question reports through getJsonValue instead of re-encoding the
     * individual fields read on load.
     */
    @TypeConverter
    public static String toString(QuestionValue questionValue) {
        return questionValue.getJsonValue();
    }

    private static List<String> parseTags(JSONArray jsonArray) {
        return null;
    }
}
