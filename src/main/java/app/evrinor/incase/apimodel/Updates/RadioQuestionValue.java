/*
 * Builds a radio-style question value whose list of options is parsed from the JSON text handed to
 * the constructor. The same arguments also go to the QuestionValue superclass. The expected shape
 * is an object with "value", which holds a "choices" array. Each entry in that array with a "name"
 * becomes one QuestionValueOption.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RadioQuestionValue extends QuestionValue {

    /**
     * Starts empty. The constructor appends to it, and setOptions replaces the whole list.
     */
    List<QuestionValueOption> options = new ArrayList<>();

    public RadioQuestionValue(String json_value, String id, String name, List<String> tags, String question_id, String question, boolean required, String information , boolean ruleStatus, boolean enable, String skipTo, String skipToNo, String skipToYes) {
        super(json_value, id, name, tags, question_id, question, required, information, ruleStatus, enable, skipTo, skipToNo, skipToYes);
        // Any JSONException here ends parsing early and is only logged. This covers unparsable
        // text, a "value" that is not an object, or a choice that is not an object. Options added
        // before the failure stay in the list.
        try {
            JSONObject jsonObject = new JSONObject(json_value);
            if (jsonObject.has("value")) {
                // jsonObject is reused as the cursor for each level. This is harmless because
                // jsonArray is taken before the loop overwrites it.
                jsonObject = jsonObject.getJSONObject("value");
                if (jsonObject.has("choices")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("choices");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // Choices without a "name" are skipped. Example: choices
                        // [{"name":"Yes","selected":1},{"name":"No","selected":0},{"selected":1}]
                        // yield two options: Yes selected and No not selected.
                        if (jsonObject.has("name")) {

                            QuestionValueOption questionValueOption = new QuestionValueOption();
                            questionValueOption.name = jsonObject.getString("name");
                            if (jsonObject.has("selected"))
                                try {
                                    // Only the integer 1 marks an option selected, and any other
                                    // integer clears it. If "selected" is absent, the option keeps
                                    // QuestionValueOption's own default.
                                    if (jsonObject.getInt("selected") == 1)
                                        questionValueOption.selected = true;
                                    else questionValueOption.selected = false;
                                } catch (JSONException exception) {
                                    // A "selected" that cannot be read as an int is logged here.
                                    // Parsing goes on, and the option is still added.
                                    Timber.e(exception);
                                }
                            options.add(questionValueOption);

                        }
                    }
                }
            }
        } catch (JSONException exception) {
            Timber.e(exception);
        }
    }

    public List<QuestionValueOption> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionValueOption> options) {
        this.options = options;
    }
}
