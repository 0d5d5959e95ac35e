/*
 * Checks and parses numbers typed as text.
 */
package app.evrinor.incase.utilities;

import org.json.JSONObject;

/**
 * Number checks for typed input.
 */
public class NumberUtils {

    /**
     * True for text that reads as a decimal number, such as "12", "-3.5" or "0.99".
     */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        // The text is trimmed first, so " 12 " passes, while "+1", ".5" and "1e3" fail.
        return text.trim().matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * The amount typed into a money field, or JSON null for text that does not parse as a number,
     * such as "." or "1,000".
     */
    public static Object parseAmount(String text) {
        try {
            // Double.valueOf accepts forms isNumeric rejects, such as "1e3".
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return JSONObject.NULL;
        }
    }
}
