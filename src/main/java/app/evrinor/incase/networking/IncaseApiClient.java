/*
 * Holds two process-wide clients: one whose requests carry a bearer token and one without. Each
 * wraps a Retrofit instance that the getters turn into API interfaces. Both builders set
 * one-minute timeouts, and both add device and app headers to every request through an
 * interceptor. They also use a Gson that has a QuestionValue adapter and writes nulls.
 */
package app.evrinor.incase.networking;

import android.os.Build;

import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.networking.GsonTypeConverters.QuestionValueTypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*This class is used to create the Retrofit singleton instance for Incase Api calls
 * */
public class IncaseApiClient {
    //the same instance of this class will be used throughout the Application to make web service calls

    private static IncaseApiClient authorizedInstance;
    //an instance of this class for making requests that do not require authorization header
    private static IncaseApiClient anonymousInstance;

    /**
     * Builds and stores a Retrofit whose every request carries this token; the token cannot change
     * afterwards without building a new client.
     */
    public IncaseApiClient(String authorizationToken){
        this.buildAuthorizedRetrofit(authorizationToken);
    }

    /**
     * The anonymous client is built through buildRetrofit, which adds the device headers but no
     * Authorization header.
     */
    private IncaseApiClient(){
        this.buildRetrofit();
    }
    // For unit testing
    public IncaseApiClient(Retrofit retrofit,IncaseApiClient incaseApiClient){
        this.retrofit = retrofit;
        // As a side effect, this replaces the shared authorized instance with the client passed
        // in.
        authorizedInstance = incaseApiClient;
    }

    //an instance of retrofit
    private Retrofit retrofit;

    /**
     * Only builds a client when none exists; if one does, both arguments are ignored and the
     * existing client is returned.
     */
    public static synchronized IncaseApiClient getAuthorizedInstance(Retrofit retrofit, IncaseApiClient incaseApiClient){
        if(authorizedInstance == null){
            authorizedInstance = new IncaseApiClient(retrofit, incaseApiClient);
        }
        return authorizedInstance;
    }

    public static synchronized IncaseApiClient getAuthorizedInstance(String authorizationToken, boolean newInstance){

        // Passing newInstance as true, for example after the token changes, replaces the shared
        // client. API objects already made from the old client keep sending the old token.
        if(authorizedInstance == null || newInstance){
            authorizedInstance = new IncaseApiClient(authorizationToken);
        }
        return authorizedInstance;
    }

    public static synchronized IncaseApiClient getAnonymousInstance(boolean newInstance){
        // As with the authorized client, newInstance forces a rebuild, and API objects taken
        // earlier stay bound to the previous Retrofit.
        if(anonymousInstance == null || newInstance){
            anonymousInstance = new IncaseApiClient();
        }
        return anonymousInstance;
    }

    /*
     * This method is used to create the retrofit instance for making requests
     * */
    public Retrofit buildAuthorizedRetrofit(String authorizationToken) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //setting the timeout interval for various web calls
        builder.connectTimeout(1, TimeUnit.MINUTES);
        // Connect, read and write each time out after one minute, so a stalled call fails with an
        // IOException at the latest by then.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1,TimeUnit.MINUTES);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies are not logged, as they carry tokens and identity data.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        //logging interceptor
        builder.addInterceptor(logging);
        // The interceptor runs for every call made through this client. addHeader appends, so a
        // request that already has one of these headers ends up sending it twice.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request newRequest = request.newBuilder()
                    .addHeader("Authorization","Bearer "+authorizationToken)
                    .addHeader("Device","Android")
                    .addHeader("OSSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("OSVersionRelease",String.valueOf(Build.VERSION.RELEASE))
                    .addHeader("Model",Build.MODEL)
                    .addHeader("AppVersion", "1.10.1-production")
                    .build();
            return chain.proceed(newRequest);
        });
        // serializeNulls writes null fields as JSON null instead of leaving them out.
        // setVersion(1.0) excludes fields marked @Since with a higher version, and the adapter
        // handles QuestionValue in both directions.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QuestionValue.class,new QuestionValueTypeConverter())
                .setPrettyPrinting()
                .setVersion(1.0)
                .serializeNulls()
                .create();

        // This overwrites the retrofit field, so the getters below use whichever build method ran
        // last on this object.
        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        return retrofit;
    }

    /**
     * Unlike the other two builders, this one adds no header interceptor and uses a default Gson
     * with no QuestionValue adapter or null writing.
     */
    public Retrofit buildAnonymousRetrofit(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //setting the timeout interval for various web calls
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1,TimeUnit.MINUTES);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        //logging interceptor
        builder.addInterceptor(logging);

        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        return retrofit;
    }

    /**
     * Same setup as buildAuthorizedRetrofit except for the Authorization header.
     */
    public Retrofit buildRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //setting the timeout interval for various web calls
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1,TimeUnit.MINUTES);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        //logging interceptor
        builder.addInterceptor(logging);
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request newRequest = request.newBuilder()
                    .addHeader("Device","Android")
                    .addHeader("OSSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("OSVersionRelease",String.valueOf(Build.VERSION.RELEASE))
                    .addHeader("Model",Build.MODEL)
                    .addHeader("AppVersion", "1.10.1-production")
                    .build();
            return chain.proceed(newRequest);
        });
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QuestionValue.class,new QuestionValueTypeConverter())
                .setPrettyPrinting()
                .setVersion(1.0)
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfiguration.INCASE_API_BASEURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        return retrofit;
    }

    /**
     * retrofit.create returns a new proxy on each call; the proxy uses the client, headers and
     * Gson of the current retrofit field.
     */
    public CaseUpdatesApi getCaseUpdatesApi(){
        return retrofit.create(CaseUpdatesApi.class);
    }

    public UsersApi getUsersApi(){
        return retrofit.create(UsersApi.class);
    }

    public DocumentsApi getDocumentsApi(){
        return retrofit.create(DocumentsApi.class);
    }

    public AttachmentsApi getAttachmentsApi(){
        return retrofit.create(AttachmentsApi.class);
    }

    public DevicesApi getDevicesApi(){
        return retrofit.create(DevicesApi.class);
    }

    public CaseProcessApi getCaseProcessApi(){
        return this.retrofit.create(CaseProcessApi.class);
    }

    public QuestionnaireApi getQuestionnnaireApi(){
        return this.retrofit.create(QuestionnaireApi.class);
    }

    public MessageApi getMessagingApi(){
        return  this.retrofit.create(MessageApi.class);
    }

    public OrganisationApi getOrganisationApi(){
        return this.retrofit.create(OrganisationApi.class);
    }

    public IdCheckApi getIdCheckApi(){
        return this.retrofit.create(IdCheckApi.class);
    }

    public OTPApi getOTPApi(){
        return this.retrofit.create(OTPApi.class);
    }

    public WitnessApi getWitnessApi(){
        return this.retrofit.create(WitnessApi.class);
    }

    public VideoCallApi getVideoCallApi(){
        return this.retrofit.create(VideoCallApi.class);
    }
}
