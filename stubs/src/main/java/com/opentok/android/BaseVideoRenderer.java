// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

public abstract class BaseVideoRenderer {
    /** Each style constant equals its own name: the app also passes the names as literals. */
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
