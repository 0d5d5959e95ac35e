package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Organisation.InformationDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Organisation endpoints.
 */
public interface OrganisationApi {
    //fetches the organisation's text pages (terms, privacy, about)
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/organisations/{organisationId}/information")
    Call<InformationDto> getInformation(@Path("organisationId") long organisationId);
}
