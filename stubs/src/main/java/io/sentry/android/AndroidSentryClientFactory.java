// Stand-in for io.sentry.android.AndroidSentryClientFactory (sentry-android 1.7.x), because the
// served Sentry client cannot start with the app's DSN (see io.sentry.Sentry). Only the
// constructor the app calls.
package io.sentry.android;

import android.content.Context;

public class AndroidSentryClientFactory {
    public AndroidSentryClientFactory(Context context) {
    }
}
