/*
 * Stores a string list in one text column as a JSON array via Gson and parses that text back into
 * a list.
 */
package app.evrinor.incase.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ListTypeConverter {

    @TypeConverter
    public static List<String> fromString(String value) {
        // The anonymous TypeToken subclass keeps List<String> at runtime, which type erasure would
        // otherwise hide from Gson.
        Type listType = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(List<String> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return json;
    }
}
