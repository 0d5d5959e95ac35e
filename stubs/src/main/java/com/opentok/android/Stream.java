// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

import java.util.UUID;

/**
 * A publisher's stream in a session. Whether it has audio or video follows the publisher.
 */
public class Stream {
    public enum StreamVideoType {
        StreamVideoTypeCamera(1),
        StreamVideoTypeScreen(2);

        private final int videoType;

        StreamVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getVideoType() {
            return videoType;
        }
    }

    private final String streamId = UUID.randomUUID().toString();
    private final Connection connection;
    final PublisherKit publisher;

    Stream(Connection connection, PublisherKit publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return publisher.getName();
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }

    public boolean hasVideo() {
        return publisher.getPublishVideo();
    }

    public StreamVideoType getStreamVideoType() {
        return publisher.videoType == PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
                ? StreamVideoType.StreamVideoTypeScreen : StreamVideoType.StreamVideoTypeCamera;
    }
}
