/*
 * Retrofit endpoints for documents. One streams a document's bytes down by id. The other posts a
 * signed copy as multipart, with the document and update ids and the signing metadata: location,
 * read and sign times, timezone, and the option, signature and date uuids.
 */
package app.evrinor.incase.networking;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DocumentsApi {
    /** Gets a document from the server
    @param documentId document to be fetched from server**/
    @GET("api/v1/documents/{documentId}/download")
    @Streaming
    Call<ResponseBody> getDocument(@Path("documentId") long documentId);

    /** Saves a signed version of an unsigned document*/
    @Multipart
    @Headers("Accept: application/json")
    @POST("api/v1/documents/sign")
    Call<ResponseBody> sign(@Part MultipartBody.Part document, @Part("document_id") long documentId,
                            @Part("update_id") long updateId,
                            @Part("latitude") RequestBody latitude,
                            @Part("longitude") RequestBody longitude,
                            @Part("read_at_uuid") RequestBody readAtUuid,
                            @Part("confirmed_read_at") RequestBody confirmedReadAt,
                            @Part("signed_at") RequestBody signedAt,
                            @Part("timezone") RequestBody timezone,
                            @Part("option_selected_uuid") RequestBody optionSelectedUuid,
                            @Part("signature_uuid") RequestBody signatureUuid,
                            @Part("date_uuid") RequestBody dateUuid);
}
