/*
 * Sends an asynchronous request to join a video call and exposes the outcome as LiveData.
 */
package app.evrinor.incase.videocall;

import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.apimodel.videocall.VideoCallDto;
import app.evrinor.incase.networking.IncaseApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCallRepository {

    /**
     * Returns at once with an empty LiveData; the Retrofit callback later posts the HTTP Response,
     * which may carry an error status. It posts null when the request fails outright, so observers
     * must handle null.
     */
    public MutableLiveData<Response<VideoCallDto>> joinVideoCall(String messageToken, long messageId) {
        final MutableLiveData<Response<VideoCallDto>> retrofitMutableLiveData = new MutableLiveData<>();

        // Each call builds a client authorized with the given message token.
        IncaseApiClient applicationApiClient =
                IncaseApiClient.getAuthorizedInstance(messageToken, false);

        Call<VideoCallDto> call = applicationApiClient.getVideoCallApi().joinVideoCall(messageId);

        call.enqueue(new Callback<VideoCallDto>() {
            @Override
            public void onResponse(Call<VideoCallDto> call, Response<VideoCallDto> response) {
                retrofitMutableLiveData.postValue(response);
            }

            @Override
            public void onFailure(Call<VideoCallDto> call, Throwable t) {
                retrofitMutableLiveData.postValue(null);
            }
        });

        return retrofitMutableLiveData;
    }

}
