/*
 * Retrofit interface with one GET call that joins the session of a video call by numeric id and
 * parses the reply into VideoCallDto.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.videocall.VideoCallDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface VideoCallApi {

    @GET("api/v1/videocall/{videoCallId}/session/join")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<VideoCallDto> joinVideoCall(@Path("videoCallId") long videoCallId);
}
