// Stand-in for com.google.android.gms.analytics.GoogleAnalytics, because its implementation
// (play-services-analytics-impl) is not served here and Google Analytics is a remote service.
// Only the members the app calls; it records nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        // No hit is sent.
    }
}
