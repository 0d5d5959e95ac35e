/*
 * Carries the three values returned for a video call: API key, session id and token. They are
 * exposed through getters only.
 */
package app.evrinor.incase.apimodel.videocall;

public class VideoCallDto {
    private String api_key;
    private String session_id;
    private String token;

    public String getApi_key() {
        return api_key;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }
}
