/*
 * Turns a multi-select answer into a list of QuestionValueOption entries, one per usable choice in
 * the "choices" array of the nested "value" object, after QuestionValue stores the shared
 * attributes. Each option takes its name from "name" and counts as selected only when "selected"
 * is exactly 1. The list is created before parsing and errors are only logged, so it is never null
 * but may be partly filled.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MultiSelectQuestionValue extends QuestionValue {

    List<QuestionValueOption> options;

    public MultiSelectQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "choices": [
                        {
                            "selected": 1,
                            "name": "Answer one"
                        },
                        {
                            "selected": 0,
                            "name": "Answer two"
                        }
                    ]
                }
            }
            Only choices having both "name" and "selected" are added.
        */
        this.options = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(pValue);

            if (jsonObject.has("value")) {
                JSONObject valueObject = jsonObject.getJSONObject("value");
                if (valueObject.has("choices")) {
                    JSONArray choicesArray = valueObject.getJSONArray("choices");
                    for (int i=0; i<choicesArray.length(); i++) {
                        // getJSONObject throws if an element is not an object, which ends the loop
                        // in the outer catch and keeps the options already added.
                        JSONObject objectJSONObject = choicesArray.getJSONObject(i);
                        if (objectJSONObject.has("name")) {
                            QuestionValueOption newQuestionValueOption = new QuestionValueOption();
                            newQuestionValueOption.name = objectJSONObject.getString("name");
                            if (objectJSONObject.has("selected")) {
                                try {
                                    // Any integer other than 1, such as 0 or 2, counts as not
                                    // selected. With the sample above, "Answer one" ends up
                                    // selected and "Answer two" does not.
                                    int isSelected = objectJSONObject.getInt("selected");
                                    if (isSelected == 1) {
                                        newQuestionValueOption.selected = true;
                                    } else {
                                        newQuestionValueOption.selected = false;
                                    }
                                } catch (JSONException ex) {
                                    // A failed read is logged and leaves selected at its false
                                    // default; the option is still added below.
                                    Timber.e(ex);
                                }
                                options.add(newQuestionValueOption);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    public List<QuestionValueOption> getOptions() {
        return options;
    }
}
