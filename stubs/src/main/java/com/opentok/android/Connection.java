// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

/**
 * One client's connection to a session; its data is the connection data the token carries.
 */
public class Connection {
    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
