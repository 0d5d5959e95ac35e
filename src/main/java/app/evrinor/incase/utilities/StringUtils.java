/*
 * Builds initials from a string: each whitespace-separated word adds its first character in upper
 * case, so " alpha  beta gamma " gives "ABG".
 */
package app.evrinor.incase.utilities;

public class StringUtils {
    public static String getStringFirstLetters(String string) {
        //Get the first letter of each word from string
        StringBuilder sb = new StringBuilder();
        // Null, empty or all-whitespace input returns an empty string.
        if (string != null && !string.trim().equals("")) {
            String[] split = string.trim().split("\\s+");
            for (String word : split) {
                sb.append(word.substring(0, 1).toUpperCase());
            }
            return sb.toString();
        }
        return "";
    }
}
