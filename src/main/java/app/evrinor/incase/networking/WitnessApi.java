/*
 * Retrofit interface for witness records keyed by a string id in the path. A GET reads the details
 * into WitnessDetailsDto, and a PATCH sends a WitnessDetails body, returning the raw ResponseBody
 * for callers to interpret.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.witness.WitnessDetails;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface WitnessApi {

    @GET("api/v1/witness/details/{witnessId}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<WitnessDetailsDto> getWitnessDetails(@Path("witnessId") String witnessId);

    @PATCH("api/v1/witness/{witnessId}/update")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ResponseBody> patchWitnessDetails(@Path("witnessId") String id, @Body WitnessDetails witnessDetails);
}
