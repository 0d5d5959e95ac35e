/*
 * Turns a ProcessSteps object into a JSON string with Gson for a Room column and rebuilds the
 * object from that string on read.
 */
package app.evrinor.incase.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import app.evrinor.incase.apimodel.Processes.ProcessSteps;

import com.google.gson.Gson;

public class ProcessStepsTypeConverter {
    @TypeConverter
    public static ProcessSteps stringToProcesssteps(String data) {
        // A NULL column yields null without calling Gson.
        if (data == null) {
            return null;
        }
        return new Gson().fromJson(data, ProcessSteps.class);
    }
    @TypeConverter
    public static String ProcessStepsToString(ProcessSteps processSteps) {
        return new Gson().toJson(processSteps);
    }
}
