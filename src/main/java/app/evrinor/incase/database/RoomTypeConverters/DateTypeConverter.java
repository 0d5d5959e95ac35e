/*
 * Converts between Date objects and epoch-millisecond Long values for Room columns, passing null
 * through unchanged in both directions so nullable date columns stay NULL.
 */
package app.evrinor.incase.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }

}
