// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

/**
 * A custom video source for a publisher: the publisher starts it when its stream is published
 * and stops it when the stream goes; the capturer hands each frame to provideIntArrayFrame.
 */
public abstract class BaseVideoCapturer {
    public static final int ARGB = 2;

    public static class CaptureSettings {
        public int width;
        public int height;
        public int fps;
        public int format;
        public int expectedDelay;
    }

    public abstract void init();

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();

    public abstract CaptureSettings getCaptureSettings();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Takes one frame. The real SDK encodes and sends it; here no video leaves the process, so it
     * is dropped.
     */
    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirrorX) {
    }
}
