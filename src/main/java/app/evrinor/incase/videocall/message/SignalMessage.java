package app.evrinor.incase.videocall.message;

/**
 * One chat message of a video call, as SignalMessageAdapter shows it: the text, the sender's
 * name, the time it was received, the sender's colour and whether another participant sent it.
 */
public class SignalMessage {

    private final String messageText;
    private final String name;
    private final String date;
    private final int color;
    /**
     * True for a message from another participant, false for the local user's own.
     */
    private final boolean remote;

    /**
     * Every field is final and set only here, so a message cannot change after the adapter has
     * shown it.
     */
    public SignalMessage(String messageText, String name, String date, int color, boolean remote) {
        this.messageText = messageText;
        this.name = name;
        this.date = date;
        this.color = color;
        this.remote = remote;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }

    public boolean isRemote() {
        return remote;
    }
}
