package app.evrinor.incase.networking;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * One-time codes: the signer's code before a witnessed document is opened, and the witness's code
 * that confirms the witness saw the signing. Codes are checked by the server; a wrong code is
 * answered with an unsuccessful status.
 */
public interface OTPApi {

    /** Asks the server to send the logged-in user a code for signing this document. */
    @Headers("Accept: application/json")
    @POST("api/v1/otp/documents/{documentId}/send")
    Call<ResponseBody> sendDocumentCode(@Path("documentId") long documentId);

    /** Checks the code the user entered; body {"code": "123456"}. */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("api/v1/otp/documents/{documentId}/verify")
    Call<ResponseBody> verifyDocumentCode(@Path("documentId") long documentId, @Body JsonObject body);

    /** Asks the server to send the witness a code, to the contact details given for them. */
    @Headers("Accept: application/json")
    @POST("api/v1/otp/witness/{witnessId}/send")
    Call<ResponseBody> sendWitnessCode(@Path("witnessId") String witnessId);

    /** Confirms the witness with the code they received; body {"code": "123456"}. */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("api/v1/otp/witness/{witnessId}/confirm")
    Call<ResponseBody> confirmWitness(@Path("witnessId") String witnessId, @Body JsonObject body);
}
