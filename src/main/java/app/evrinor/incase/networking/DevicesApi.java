package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Device.DeviceDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Push token registration of this device for the logged in user.
 */
public interface DevicesApi {
    //registers the device's push token
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("api/v1/devices")
    Call<DeviceDto> sendDeviceToken(@Body DeviceDto device);

    //removes the device's push token, used on logout
    @DELETE("api/v1/devices/{token}")
    Call<ResponseBody> deleteToken(@Path("token") String token);
}
