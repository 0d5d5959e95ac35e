package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Processes.ProcessDto;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

/**
 * Process endpoints of a case and their steps.
 */
public interface CaseProcessApi {
    //fetches the processes of a case with their steps
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/cases/{caseId}/processes")
    Call<List<ProcessDto>> getProcess(@Path("caseId") long caseId);

    //saves a process with its steps on the server
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PATCH("api/v1/processes/{processId}")
    Call<ResponseBody> updateProcess(@Path("processId") long processId, @Body JsonObject body);

    //saves one step of a process, such as its read_at
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PATCH("api/v1/processes/{processId}/steps/{stepId}")
    Call<ResponseBody> patchProcessStep(@Path("processId") long processId, @Path("stepId") String stepId, @Body JsonObject body);
}
