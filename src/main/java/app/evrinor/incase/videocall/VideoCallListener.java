/*
 * Callbacks for joining a video call by message id and for reporting success or an error.
 */
package app.evrinor.incase.videocall;

public interface VideoCallListener {
    void onJoinClick(long messageId);
    void onJoinSuccess();
    void onJoinError();
}
