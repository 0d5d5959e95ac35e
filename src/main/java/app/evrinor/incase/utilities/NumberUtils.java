package app.evrinor.incase.utilities;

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
        // Digits are needed on both sides of a point, so ".5" and "5." fail. Outer spaces are
        // trimmed.
        return text.trim().matches("-?\\d+(\\.\\d+)?");
    }
}
