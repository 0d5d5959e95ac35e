// Stand-in for io.sentry.Sentry (sentry-java 1.7.x), because the served 1.7.30 client throws
// "Illegal character in authority" on the DSN placeholder the app passes, so the app could not
// start; crash reporting is a remote service that cannot be reached here anyway. Only the member
// the app calls; it records nothing.
package io.sentry;

import io.sentry.android.AndroidSentryClientFactory;

public final class Sentry {
    private Sentry() {
    }

    public static void init(String dsn, AndroidSentryClientFactory sentryClientFactory) {
        // Nothing is sent anywhere.
    }
}
