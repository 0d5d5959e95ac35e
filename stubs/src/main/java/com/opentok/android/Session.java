// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sessions with the same session id in one process are relayed to each other, as OpenTok's
 * service would: connect() reports onConnected and the streams already published; a published
 * stream reaches the others through onStreamReceived and leaves through onStreamDropped; a signal
 * reaches every connected session of the id, the sender included. Every callback comes on the main
 * looper. A connection's data is the connection_data carried by an OpenTok token ("T1==" and
 * Base64), or empty.
 */
public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError exception);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    /** No archive is ever recorded here, so the listener is never called. */
    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    public abstract static class SessionOptions {
        public boolean useTextureViews() {
            return false;
        }
    }

    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String sessionId;
    private final List<Stream> streams = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private boolean connecting;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Null until connected. */
    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public void setArchiveListener(ArchiveListener listener) {
    }

    /**
     * Does nothing in this stub; the SDK resumes the session's media after it was paused.
     */
    public void onResume() {
    }

    public void connect(String token) {
        connecting = true;
        MAIN.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
                if (sessionListener != null) {
                    sessionListener.onError(this, new OpentokError("Invalid session id or token"));
                }
                return;
            }
            connection = new Connection(UUID.randomUUID().toString(), connectionData(token));
            List<Session> others = new ArrayList<>(sessionsOf(sessionId));
            sessionsOf(sessionId).add(this);
            if (sessionListener != null) {
                sessionListener.onConnected(this);
                for (Session other : others) {
                    for (Stream stream : other.streams) {
                        sessionListener.onStreamReceived(this, stream);
                    }
                }
            }
        });
    }

    /** The publisher's stream goes to every other session of this id; a null publisher is ignored. */
    public void publish(PublisherKit publisher) {
        if (publisher == null || connection == null || publisher.stream != null) {
            return;
        }
        Stream stream = new Stream(connection, publisher);
        publisher.stream = stream;
        streams.add(stream);
        if (publisher.capturer != null) {
            publisher.capturer.init();
            publisher.capturer.startCapture();
        }
        MAIN.post(() -> {
            if (publisher.publisherListener != null) {
                publisher.publisherListener.onStreamCreated(publisher, stream);
            }
            for (Session other : othersOf(this)) {
                if (other.sessionListener != null) {
                    other.sessionListener.onStreamReceived(other, stream);
                }
            }
        });
    }

    public void unpublish(PublisherKit publisher) {
        Stream stream = publisher.stream;
        if (stream == null || !streams.remove(stream)) {
            return;
        }
        publisher.stream = null;
        if (publisher.capturer != null) {
            publisher.capturer.stopCapture();
        }
        List<Session> others = othersOf(this);
        MAIN.post(() -> {
            if (publisher.publisherListener != null) {
                publisher.publisherListener.onStreamDestroyed(publisher, stream);
            }
            dropStream(others, stream);
        });
    }

    /**
     * Only records the subscriber, so that videoChanged can reach it; no media is received, unlike
     * the SDK.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscribers.add(subscriber);
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscribers.remove(subscriber);
    }

    /** Goes to every connected session of this id, this one included. */
    public void sendSignal(String type, String data) {
        if (connection == null) {
            return;
        }
        Connection from = connection;
        for (Session session : new ArrayList<>(sessionsOf(sessionId))) {
            MAIN.post(() -> {
                if (session.signalListener != null) {
                    session.signalListener.onSignalReceived(session, type, data, from);
                }
            });
        }
    }

    /** The streams still published here are dropped from the others, then onDisconnected. */
    public void disconnect() {
        connecting = false;
        List<Session> others = othersOf(this);
        List<Stream> dropped = new ArrayList<>(streams);
        for (Stream stream : dropped) {
            stream.publisher.stream = null;
        }
        streams.clear();
        subscribers.clear();
        if (sessionId != null) {
            sessionsOf(sessionId).remove(this);
        }
        boolean wasConnected = connection != null;
        connection = null;
        MAIN.post(() -> {
            for (Stream stream : dropped) {
                dropStream(others, stream);
            }
            if (wasConnected && sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    /** Tells the subscribers of the stream, in every session, that its video went off or on. */
    static void videoChanged(Stream stream, boolean hasVideo) {
        for (List<Session> sessions : CONNECTED.values()) {
            for (Session session : sessions) {
                for (SubscriberKit subscriber : new ArrayList<>(session.subscribers)) {
                    if (subscriber.getStream() == stream && subscriber.videoListener != null) {
                        MAIN.post(() -> {
                            if (hasVideo) {
                                subscriber.videoListener.onVideoEnabled(subscriber, "publishVideo");
                            } else {
                                subscriber.videoListener.onVideoDisabled(subscriber, "publishVideo");
                            }
                        });
                    }
                }
            }
        }
    }

    private static void dropStream(List<Session> sessions, Stream stream) {
        for (Session other : sessions) {
            if (other.sessionListener != null && other.connection != null) {
                other.sessionListener.onStreamDropped(other, stream);
            }
        }
    }

    private static List<Session> sessionsOf(String sessionId) {
        List<Session> sessions = CONNECTED.get(sessionId);
        if (sessions == null) {
            sessions = new ArrayList<>();
            CONNECTED.put(sessionId, sessions);
        }
        return sessions;
    }

    private static List<Session> othersOf(Session session) {
        List<Session> others = new ArrayList<>(session.sessionId == null
                ? new ArrayList<>() : sessionsOf(session.sessionId));
        others.remove(session);
        return others;
    }

    /** The connection_data field of a "T1==" token, or "" for any other token. */
    private static String connectionData(String token) {
        try {
            if (token.startsWith("T1==")) {
                String decoded = new String(Base64.decode(token.substring(4), Base64.DEFAULT), "UTF-8");
                for (String pair : decoded.substring(decoded.indexOf(':') + 1).split("&")) {
                    if (pair.startsWith("connection_data=")) {
                        return URLDecoder.decode(pair.substring("connection_data=".length()), "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            // Not an OpenTok token: no connection data.
        }
        return "";
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and api key are ignored in this stub, so sessions with the same id meet
         * whatever key they were built with.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * The options are dropped in this stub, so useTextureViews has no effect.
         */
        public Builder sessionOptions(SessionOptions options) {
            return this;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
