package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.IdCheck.ApplicantData;
import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;
import app.evrinor.incase.apimodel.IdCheck.SourceOfFundsDto;
import app.evrinor.incase.passportreader.model.PassportDataModel;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * Applicant identity check endpoints, all keyed by questionnaire or applicant id.
 */
public interface IdCheckApi {
    /**
     * This endpoint is used to create applicants on the server
     * @param questionnaireId the id of the questionnaire that is required to create the applicant
     * @return Call object of ApplicantDto
     * */
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PUT("api/v1/questionnaires/{questionnaireId}/applicant/create")
    Call<ApplicantDto> createApplicant(@Path("questionnaireId") long questionnaireId);

    /**
     * Creates the source-of-funds record for a questionnaire. The JSON body is sent as given.
     */
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PUT("api/v1/questionnaires/{questionnaireId}/sourceoffunds/create")
    Call<SourceOfFundsDto> createSourceOfFunds(@Path("questionnaireId") long questionnaireireId, @Body JsonObject body);

    /*This endpoint is used for sending passport/id card data to the server
     * @param file the scanned image  of the passport/id card
     * @param fields a map of all the passport fields and their corresponding data
     * @param applicantId the id of the applicant the data entered belongs to
     * @return Call object of PassportDataModel
     * */
    @Headers("Accept: application/json")
    @Multipart
    @POST("api/v1/applicant/{applicantId}/update")
    Call<PassportDataModel> updateApplicantPassportData(@Part MultipartBody.Part file,
                                                        @PartMap Map<String, RequestBody> fields,
                                                        @Path("applicantId") long applicantId);

    //This endpoint is used  to get the access token of an applicant
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/applicant/{applicantId}/token")
    Call<ApplicantDto> loadApplicantToken(@Path("applicantId") long applicantId);

    //This endpoint is used for fetching applicant data from the server
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/applicant/{applicantId}/data")
    Call<ApplicantData> getApplicantData(@Path("applicantId") long applicantId);
}
