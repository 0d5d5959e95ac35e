package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Messaging.MessagingDto;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Messaging endpoints for cases.
 */
public interface MessageApi {
    /**
     * This endpoint is used to retrieve messages associated with a particular case
     * @param caseId  the case whose messages we want to retrieve
     * @return Call object of MessagingDto
     * */
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/messages/case/{caseId}")
    Call<List<MessagingDto>> getMessages(@Path("caseId") long caseId, @Query("createdAtDate") Date createdAtDate);

    /**
     * This endpoint is used to retrieve the attachment data from the server
     * @param attachmentId  the id of the attachment on the server
     * @return Call object of ResponseBody
     * */
    @GET("api/v1/attachments/{attachmentId}")
    @Streaming
    Call<ResponseBody> getAttachment(@Path("attachmentId") long attachmentId);

    /**
     * This endpoint is used to save message updates on the server
     * @param messageId the message update to be saved on the server
     * */
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PATCH("/api/v1/messages/update/{messageId}")
    Call<ResponseBody> updateMessage(@Path("messageId") long messageId,@Body JsonObject body);

    /**
     * Creates a message with optional files. There is no Accept header, unlike the other endpoints
     * here.
     */
    @Multipart
    @POST("api/v1/messages/create")
    Call<JsonObject> uploadMessage(@Part List<MultipartBody.Part> file,
                                    @Part("subject") RequestBody subject,
                                    @Part("message") RequestBody message,
                                    @Part("case_id") long caseId,
                                    @Part("created_at") RequestBody createdAt);
}
