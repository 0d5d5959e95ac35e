/*
 * Retrofit interface for questionnaire calls. Signing sends a multipart request holding a file
 * part plus completed-at, timezone and signature-id text parts, and updating sends a JSON object
 * by PATCH. Both go to a path keyed by the numeric questionnaire id. Each method returns an
 * unexecuted Call, which runs only through execute or enqueue.
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface QuestionnaireApi {

    @Multipart
    @POST("api/v1/questionnaires/sign/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> signQuestionnaire(@Part MultipartBody.Part file,
                                       @Part("completed_at") RequestBody completed_at,
                                       @Part("timezone") RequestBody timezone,
                                       @Part("questionnaire_signature_id") RequestBody questionnaire_signature,
                                       @Path("id") long questionnaireId);

    @PATCH("api/v1/questionnaires/update/{id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ResponseBody> updateQuestion(@Path("id") long questionnaireId, @Body JsonObject body);

}
