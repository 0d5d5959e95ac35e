/*
 * Reads a money answer, a currency code and an amount, from the nested "value" object after
 * QuestionValue stores the shared attributes. The amount is a nullable Double, so an unanswered
 * amount can be told apart from zero. The catch block resets both fields without logging.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyQuestionValue extends QuestionValue {

    /**
     * Both fields stay null if the top-level "value" key is missing.
     */
    String currency;
    Double amount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public MoneyQuestionValue(String pValue, String pId, String pName, List<String> pTags, String pType, String pQuestion, boolean pIsRequired, String pInformation, boolean pIsRule, boolean pIsEnabled, String pSkipTo, String pSkipToYes, String pSkipToNo) {
        super(pValue, pId, pName, pTags, pType, pQuestion, pIsRequired, pInformation, pIsRule, pIsEnabled, pSkipTo, pSkipToYes, pSkipToNo);

        /*
            The value of this type of question in the JSON looks like that:
            {
                "value": {
                    "currency": "GBP",
                    "amount": null
                }
            }
        */
        try {
            JSONObject jsonObject = new JSONObject(pValue);
            if (jsonObject.has("value")) {
                JSONObject valueObject = jsonObject.getJSONObject("value");

                if (valueObject.has("currency")) {
                    currency = valueObject.getString("currency");
                } else {
                    currency = "";
                }

                // JSON null is held as JSONObject.NULL, not Java null, so it is tested explicitly,
                // because getDouble would throw on it. For {"currency":"GBP","amount":12.5} the
                // amount becomes 12.5, while "amount": null gives a null amount.
                if (valueObject.has("amount") && (valueObject.get("amount") != JSONObject.NULL)) {
                    amount = valueObject.getDouble("amount");
                } else {
                    amount = null;
                }
            }
        } catch (JSONException e) {
            currency = "";
            amount = null;
        }
    }
}
