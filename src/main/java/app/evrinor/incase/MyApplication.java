package app.evrinor.incase;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

/**
 * The app's Application: plants Timber's tree, sets up the default FirebaseApp from its resources
 * (FirebaseInstanceId and FirebaseAnalytics need it) and reports screen views.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Null until onCreate has run. After that it holds the Application whose onCreate ran last.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The code logs through Timber everywhere; without a tree those logs go nowhere. A test
        // run creates one Application per test, hence the check.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // The manifest is not merged with the libraries', so no FirebaseInitProvider does this.
        if (FirebaseApp.getApps(this).isEmpty()) {
            // Skipped when a default FirebaseApp already exists, as when the Application is
            // created again in tests.
            FirebaseApp.initializeApp(this);
        }
    }

    /**
     * Logs a screen_view event with the screen's name. Analytics must never stop a screen, so any
     * failure is only logged.
     */
    public void trackScreenView(String screenName) {
        try {
            Bundle params = new Bundle();
            // "screen_view" and "screen_name" are the Firebase Analytics names for a screen-view
            // event and its parameter.
            params.putString("screen_name", screenName);
            FirebaseAnalytics.getInstance(this).logEvent("screen_view", params);
        } catch (RuntimeException e) {
            Timber.e(e);
        }
    }
}
