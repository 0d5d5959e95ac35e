package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Login.EmailDto;
import app.evrinor.incase.apimodel.Login.LoginCredentialsDto;
import app.evrinor.incase.apimodel.Updates.UpdateCaseDto;
import app.evrinor.incase.apimodel.Users.ChangePasswordDto;
import app.evrinor.incase.apimodel.Users.UserCaseDto;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Account endpoints: login, email checks, setting and changing the password, and the user's cases.
 * The organisation identifier goes in the "identifier" query; a blank one means the generic app.
 */
public interface UsersApi {
    //logs the user in with email and password (and the organisation identifier when set)
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/users/login")
    Call<LoginCredentialsDto> login(@Body JsonObject body);

    //checks whether an account exists for the email
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/users/check-email")
    Call<EmailDto> checkEmail(@Body JsonObject body, @Query("identifier") String organisation);

    //sends the email with the link for verifying the account and setting a password
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/users/verify")
    Call<EmailDto> verifyUser(@Body JsonObject body, @Query("identifier") String organisation);

    //checks the token of a set-password link; the reply holds the token to use
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/users/verify-token")
    Call<JsonObject> verifyToken(@Query("token") String token);

    //sets the password with the link's token; body: token, email, password, password_confirmation
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/users/set-password")
    Call<JsonObject> setPassword(@Body JsonObject body);

    //changes the logged in user's password; body: current_password, password, password_confirmation
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/users/change-password")
    Call<ChangePasswordDto> changePassword(@Body JsonObject body);

    //fetches the user with the cases of the organisation
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/users/{userId}/cases")
    Call<UserCaseDto> getCases(@Path("userId") long userId, @Query("identifier") String organisation);

    //fetches a case with its updates, organisation and the rest of its data
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @GET("api/v1/cases/{caseId}")
    Call<UpdateCaseDto> getDataForCase(@Path("caseId") long caseId);
}
