package phone;

import android.content.Context;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.List;

/**
 * The phone's part (not app code): the other side of a video call, another person's device. It
 * connects to the call's session through the OpenTok stand-in with a token as the backend issues
 * them, whose connection data carries the name and role ("name=..,userLevel=moderator|client"),
 * publishes a camera stream, sends chat signals and leaves. One peer at a time.
 */
class Peer implements Session.SessionListener {
    private Session session;
    private Publisher publisher;

    /** peer join <name> [moderator] | peer say <text> | peer leave; returns what to print, or null. */
    String command(List<String> a, String line, String sessionId, Context context) {
        String what = a.size() > 1 ? a.get(1) : "";
        if (what.equals("join") && a.size() > 2) {
            if (session != null) return "a peer is already in the call";
            if (sessionId == null) return "no video call is open";
            String role = a.size() > 3 && a.get(3).equals("moderator") ? "moderator" : "client";
            publisher = new Publisher.Builder(context).name(a.get(2)).build();
            session = new Session.Builder(context, "stand-in-key", sessionId).build();
            session.setSessionListener(this);
            session.connect(backend.Backend.token(sessionId, "name=" + a.get(2) + ",userLevel=" + role));
            return null;
        }
        if (session == null) return "no peer in the call";
        if (what.equals("say")) {
            session.sendSignal("chat", line.substring(line.indexOf("say") + 3).trim());
        } else if (what.equals("leave")) {
            session.disconnect();
            session = null;
        } else {
            return "peer join <name> [moderator] | peer say <text> | peer leave";
        }
        return null;
    }

    @Override
    public void onConnected(Session s) {
        s.publish(publisher);
    }

    @Override
    public void onDisconnected(Session s) {
    }

    @Override
    public void onStreamReceived(Session s, Stream stream) {
    }

    @Override
    public void onStreamDropped(Session s, Stream stream) {
    }

    @Override
    public void onError(Session s, OpentokError error) {
        System.out.println("peer: " + error.getMessage());
    }
}
