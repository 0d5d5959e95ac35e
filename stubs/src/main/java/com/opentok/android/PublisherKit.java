// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * The local side of a stream. Its view is a CameraView showing which camera is on; a capturer,
 * if given, runs while the stream is published.
 */
public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError exception);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisher, float audioLevel);
    }

    public enum PublisherKitVideoType {
        PublisherKitVideoTypeCamera,
        PublisherKitVideoTypeScreen
    }

    private final String name;
    private final CameraView view;
    boolean frontCamera = true;
    final BaseVideoCapturer capturer;
    PublisherListener publisherListener;
    PublisherKitVideoType videoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    Stream stream;
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    PublisherKit(Context context, String name, BaseVideoCapturer capturer) {
        this.name = name;
        this.capturer = capturer;
        this.view = new CameraView(context);
        showCamera();
    }

    void showCamera() {
        view.show(publishVideo, capturer != null ? null : frontCamera ? "front camera" : "back camera");
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    /** No audio is captured here, so the listener is never called. */
    public void setAudioLevelListener(AudioLevelListener listener) {
    }

    /**
     * Both arguments are ignored in this stub; the SDK applies the style to the publisher's video
     * view.
     */
    public void setStyle(String key, String value) {
    }

    public void setPublisherVideoType(PublisherKitVideoType videoType) {
        this.videoType = videoType;
    }

    /**
     * Ignored in this stub; the SDK lets the publisher fall back to audio only on a poor
     * connection.
     */
    public void setAudioFallbackEnabled(boolean enabled) {
    }

    public String getName() {
        return name;
    }

    public View getView() {
        return view;
    }

    /** Null while the publisher is not published. */
    public Stream getStream() {
        return stream;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    /** Subscribers of the stream are told through their VideoListener. */
    public void setPublishVideo(boolean publishVideo) {
        boolean changed = this.publishVideo != publishVideo;
        this.publishVideo = publishVideo;
        showCamera();
        if (changed && stream != null) {
            Session.videoChanged(stream, publishVideo);
        }
    }

    public void destroy() {
        if (capturer != null) {
            capturer.destroy();
        }
    }
}
