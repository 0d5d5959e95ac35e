// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

public class OpentokError {
    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
