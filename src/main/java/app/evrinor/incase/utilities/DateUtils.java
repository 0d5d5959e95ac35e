package app.evrinor.incase.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 dates as the API sends and takes them, in UTC, for example "2020-03-05T14:07:09.000Z".
 */
public class DateUtils {

    // date, optional time, optional fraction of a second, optional zone ("Z", "+01:00", "+0100")
    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.(\\d+))?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * Formats in UTC with milliseconds; null gives null.
     */
    public static String toISO8601UTC(Date date) {
        if (date == null) {
            return null;
        }
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Parses what toISO8601UTC writes, and also a missing time, seconds or zone (then UTC), a
     * longer fraction of a second (cut to milliseconds) and a numeric zone. Anything else,
     * null included, gives null.
     */
    public static Date fromISO8601UTC(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        Matcher matcher = ISO_8601.matcher(dateStr.trim());
        if (!matcher.matches()) {
            return null;
        }
        // A date alone parses as midnight UTC.
        String time = matcher.group(2) == null ? "00:00:00" : matcher.group(2);
        if (time.length() == 5) {
            time = time + ":00";
        }
        String fraction = matcher.group(3) == null ? "" : matcher.group(3);
        // For example, "5" becomes "500" and "123456" becomes "123".
        String millis = (fraction + "000").substring(0, 3);
        String zone = matcher.group(4);
        // "+01:00" becomes "+0100", the form the Z pattern reads.
        String offset = zone == null || zone.equals("Z") ? "+0000" : zone.replace(":", "");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // Non-lenient, so month 13 or day 32 throws and gives null instead of rolling over.
        format.setLenient(false);
        try {
            return format.parse(matcher.group(1) + "T" + time + "." + millis + offset);
        } catch (ParseException e) {
            return null;
        }
    }
}
