// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * The remote side of a stream: a CameraView, and a VideoListener told when the publisher turns
 * its video off or on.
 */
public class SubscriberKit {
    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    private final Stream stream;
    private final CameraView view;
    VideoListener videoListener;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new CameraView(context);
        view.show(stream.hasVideo(), null);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /** No audio arrives here, so the listener is never called. */
    public void setAudioLevelListener(AudioLevelListener listener) {
    }

    /**
     * Does nothing in this stub, unlike the SDK, where destroy() releases the subscriber's
     * resources.
     */
    public void destroy() {
    }
}
