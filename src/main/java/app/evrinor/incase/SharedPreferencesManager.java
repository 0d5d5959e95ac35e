/*
 * Stores and reads a first-launch flag in the app's shared preference file, named by
 * preference_file_key. A missing flag reads as true, so a fresh install counts as a first launch
 * until setFirstTimeLaunch(false) is called.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "onboarding_screen";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public SharedPreferencesManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(context.getString(R.string.preference_file_key), PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to storage before returning, unlike apply.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
