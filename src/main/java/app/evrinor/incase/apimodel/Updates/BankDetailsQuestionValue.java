/*
 * Reads the sort code and account number of a bank details answer from the nested "value" object
 * into two string fields, after QuestionValue has stored the shared question attributes. A missing
 * inner key gives an empty string, and a missing top-level "value" leaves both fields null. Any
 * JSON error empties both fields and logs the exception.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BankDetailsQuestionValue extends QuestionValue {

    private String sort_code;
    private String account_number;

    public String getSort_code() {
        return sort_code;
    }

    public void setSort_code(String sort_code) {
        this.sort_code = sort_code;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public BankDetailsQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "sort_code": "",
                    "account_number": ""
                }
            }
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                // A non-object "value" makes getJSONObject throw, so both fields end up empty
                // rather than null.
                JSONObject valueObject = jsonObject.getJSONObject("value");

                if (valueObject.has("sort_code")) {
                    sort_code = valueObject.getString("sort_code");
                } else {
                    sort_code = "";
                }

                if (valueObject.has("account_number")) {
                    account_number = valueObject.getString("account_number");
                } else {
                    account_number = "";
                }
            }
        } catch (JSONException e) {
            // Both fields are reset even if sort_code was already read, so the pair never mixes a
            // parsed part with a missing one.
            sort_code = "";
            account_number = "";
            Timber.e(e);
        }
    }
}
