package app.evrinor.incase.networking;

import com.google.gson.JsonArray;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Retrofit endpoints for questionnaire answer attachments, resolved against the client's base URL.
 */
public interface AttachmentsApi {
    //This endpoint is used to upload questionnaire answer attachments to the server
    @Multipart
    @POST("api/v1/attachments/questionnaire/create")
    Call<JsonArray> uploadAttachments(@Part List<MultipartBody.Part> file,
                                          @Part("question_id") RequestBody questionId,
                                          @Part("questionnaire_id") long questionnaireId);
    //This endpoint is used to fetch questionnaire answer attachments from the server
    @Streaming
    @GET("api/v1/attachments/questionnaire/attachments/{attachmentId}")
    Call<ResponseBody> getAttachment(@Path("attachmentId") long attachmentId);

    /**
     * Returns a raw body, so callers must close it even when they ignore the content.
     */
    @DELETE("api/v1/attachments/questionnaire/delete/{attachmentId}")
    Call<ResponseBody> deleteAttachment(@Path("attachmentId") long attachmentId);
}
