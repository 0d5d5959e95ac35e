/*
 * Handles sign-in, sign-out and push-token registration for one account, with shared preferences
 * under the app's preference file key as the state its methods share. logMeIn posts the
 * credentials on a background thread. If the email differs from the one stored under TEMP_EMAIL,
 * it first wipes the local Room tables. It then writes the returned token to both preferences and
 * the LoginCredentials table, and finally sends the Firebase device token to the server.
 * sendRegistrationToServer and logMeOut later read LOGIN_TOKEN back from preferences. logMeOut
 * also clears the tables and preferences and restarts at LoginActivity. The UI learns the login
 * outcome only through loginErrorsLiveData.
 */
package app.evrinor.incase.repositories;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.LoginActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Device.DeviceDto;
import app.evrinor.incase.apimodel.Login.LoginCredentialsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.utilities.FileUtils;
import app.evrinor.incase.utilities.OrgIdentifier;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Users {

    public static final String TAG = "Users";

    /**
     * Holds the one shared instance, created lazily by getInstance.
     */
    private static volatile Users instance;

    /**
     * Kept for the life of the singleton and used for preferences, string resources, the database
     * and starting LoginActivity.
     */
    private final Context context;
    AppDatabase db;
    LiveData<LoginCredentials> loginCredentialsLiveData;
    /**
     * Receives null after a successful login and error text otherwise; values arrive with
     * postValue because they are set on background threads.
     */
    public MutableLiveData<String> loginErrorsLiveData = new MutableLiveData<>();
    /**
     * Each single-thread executor runs its tasks one at a time in submission order, so two logins
     * never overlap; logouts queue on their own thread.
     */
    Executor loginExecutor = Executors.newSingleThreadExecutor();
    Executor loginOutExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until setFirebaseInstanceId or the first getFirebaseInstanceId call fills it.
     */
    private FirebaseInstanceId firebaseInstanceId;

    private Users(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * The first call creates the instance with its context; later calls return that same instance
     * and ignore the context they pass.
     */
    public static Users getInstance(Context context) {
        if (instance == null) {
            instance = new Users(context);
        }
        return instance;
    }

    // Allows a specific FirebaseInstanceId to be injected
    void setFirebaseInstanceId(FirebaseInstanceId firebaseInstanceId) {
        // An instance set here before logMeIn reaches its Firebase step is the one used, because
        // getFirebaseInstanceId falls back to the default only while the field is null.
        this.firebaseInstanceId = firebaseInstanceId;
    }

    // Access a single instance of FirebaseInstanceId
    private FirebaseInstanceId getFirebaseInstanceId() {
        if (this.firebaseInstanceId == null) {
            this.firebaseInstanceId = FirebaseInstanceId.getInstance();
        }
        return this.firebaseInstanceId;
    }

    /**
     * Room runs this LiveData query off the main thread and emits again whenever the table
     * changes.
     */
    public LiveData<LoginCredentials> getLoginCredentials() {
        return db.loginCredentialsDao().getLoginCredentials();
    }

    /**
     * Runs the query on the calling thread; Room by default refuses database access on the main
     * thread, so call it from a worker.
     */
    public LoginCredentials getLoginCredentialsSync() {
        return db.loginCredentialsDao().getLoginCredentialsSync();
    }

    public void logMeIn(String email, String password) {
        JsonObject jsonLoginObject = new JsonObject();
        jsonLoginObject.addProperty("email", email);
        jsonLoginObject.addProperty("password", password);

        // The identifier is sent only when it is non-blank, e.g. a value of "  " trims to empty
        // and the field is omitted.
        if(!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()) {
            jsonLoginObject.addProperty("identifier", OrgIdentifier.ORG_IDENTIFIER);
        }

        // No login token exists yet, so the request goes through the anonymous client.
        UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking execute is acceptable here because the task runs on loginExecutor,
                // not the main thread.
                Call<LoginCredentialsDto> call = usersApi.login(jsonLoginObject);
                try {
                    Response<LoginCredentialsDto> response = call.execute();
                    if (response.isSuccessful()) {
                        LoginCredentialsDto loginCredentialsDto = response.body();

                        // The fallback equals the key name, so when nothing is stored any real
                        // email differs from it and the wipe below runs.
                        String tempEmail = context.getApplicationContext()
                                .getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                                .getString("TEMP_EMAIL", "TEMP_EMAIL");

                        ExecutorService executorService = Executors.newSingleThreadExecutor();

                        // For example, if the stored email is a@x and b@x signs in, the previous
                        // account's cached cases, documents, messages and questionnaires are
                        // deleted before the new credentials are saved.
                        if (!tempEmail.equals(email)) {
                            executorService.execute(() -> {
                                db.witnessDao().deleteAllWitnesses();
                                db.updateDao().deleteAll();
                                db.documentDao().deleteAll();
                                db.documentDao().deleteAllDocumentDates();
                                db.documentDao().deleteAllDocumentOptions();
                                db.documentDao().deleteAllDocumentReadConfirmations();
                                db.documentDao().deleteAllDocumentSignatories();
                                db.messageDao().deleteAll();
                                db.messageDao().deleteAllAttachments();
                                db.messageDao().deleteAllMessagingUsers();
                                db.processDao().deleteAll();
                                db.processDao().deleteAllSteps();
                                db.questionnairesDao().deleteAll();
                                db.questionnairesDao().deleteAllQuestionnaireAttachments();
                                db.questionsDao().deleteAll();
                                db.caseDao().deleteAll();
                            });

                            // Shutting down and then awaiting termination blocks the login thread
                            // until every delete has finished, so the new credentials are never
                            // written while the wipe is still running.
                            executorService.shutdown();
                            try {
                                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                            } catch (InterruptedException e) {

                            }
                        }

                        // Preferences are written before the Firebase step, so LOGIN_TOKEN is
                        // already present when sendRegistrationToServer reads it.
                        saveUserCredentialsToSharedPrefs(loginCredentialsDto);

                        saveUserCredentials(loginCredentialsDto);

                        //Set the Authorised instance with the new token
                        IncaseApiClient.getAuthorizedInstance(loginCredentialsDto.token, true);
                        // A null value tells observers the login succeeded.
                        loginErrorsLiveData.postValue(null);

                        firebaseInstanceId = getFirebaseInstanceId();
                        // The listener fires later, once Firebase returns the token. It saves the
                        // token before sending it, so logMeOut can read FIREBASE_TOKEN back.
                        firebaseInstanceId.getInstanceId().addOnSuccessListener(instanceIdResult -> {
                            String registrationToken = instanceIdResult.getToken();
                            saveRegistrationTokenToSharedPrefs(registrationToken);
                            sendRegistrationToServer(registrationToken);
                        });

                    } else {
                        // Error statuses reach this branch, where the status message is logged and
                        // error text is posted to observers.
                        Log.e(TAG, "login response error: " + response.message());
                        loginErrorsLiveData.postValue(response.errorBody().toString());
                    }
                } catch (IOException e) {
                    // Network failures throw IOException here, and the stack trace is posted as
                    // the error text.
                    loginErrorsLiveData.postValue(Arrays.toString(e.getStackTrace()));
                    Log.e("Users repo", "logMeIn:run: ", e);
                }
            }

            // Runs on the login thread. Deleting before inserting leaves the table with only the
            // row from the latest login.
            private void saveUserCredentials(LoginCredentialsDto loginCredentialsDto) {
                LoginCredentials loginCredentials = new LoginCredentials(
                        loginCredentialsDto.id,
                        loginCredentialsDto.email,
                        loginCredentialsDto.token
                );
                db.loginCredentialsDao().deleteAll();
                db.loginCredentialsDao().insert(loginCredentials);
            }
        });
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later.
     */
    public void saveRegistrationTokenToSharedPrefs(String firebaseToken) {
        //When we obtain firebase device token, save it in shared prefs
        context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putString("FIREBASE_TOKEN", firebaseToken)
                .apply();
    }

    /**
     * Authenticates with the LOGIN_TOKEN saved at login and falls back to a fixed placeholder when
     * none is stored. The request runs asynchronously, and its outcome is only logged, with no
     * retry.
     */
    public void sendRegistrationToServer(String registrationToken) {

        DeviceDto deviceDto = new DeviceDto("fcm", registrationToken);
        String loginToken = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!");

        Call<DeviceDto> call = IncaseApiClient.getAuthorizedInstance(loginToken, false)
                .getDevicesApi().sendDeviceToken(deviceDto);

        call.enqueue(new Callback<DeviceDto>() {
            @Override
            public void onResponse(Call<DeviceDto> call, Response<DeviceDto> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so this
                // log line does not confirm the server accepted the token.
                Log.d("FIREBASE_DEVICE_TOKEN", "Device token has been sent");
            }

            @Override
            public void onFailure(Call<DeviceDto> call, Throwable t) {
                Log.d("FIREBASE_DEVICE_TOKEN", "ERROR: Device token not sent");
            }
        });
    }

    /**
     * Writes the same keys that clearDbAndOpenLoginActivity later resets.
     */
    private void saveUserCredentialsToSharedPrefs(LoginCredentialsDto userCredentials) {
        context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putString("EMAIL", userCredentials.email)
                .putString("LOGIN_TOKEN", userCredentials.token)
                .putBoolean("LOGGED_IN", true)
                .apply();
    }

    public void logMeOut() {
        // Both tokens must be read before clearDbAndOpenLoginActivity runs, because that method
        // blanks LOGIN_TOKEN in memory at once through apply.
        String loginToken = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!");
        String firebaseToken = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("FIREBASE_TOKEN", "DEFAULT!!!");

        clearDbAndOpenLoginActivity();

        // The delete request authenticates with the token read above, and its callbacks are empty,
        // so its result is ignored.
        IncaseApiClient.getAuthorizedInstance(loginToken, false)
                .getDevicesApi().deleteToken(firebaseToken)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });

        FileUtils.deleteCache(context);
    }

    /**
     * The deletes are queued on loginOutExecutor and are not awaited, so preferences are reset and
     * LoginActivity starts before they finish. This method clears more tables than the login wipe
     * does, including signatures, information, organisation, video calls and the stored
     * credentials.
     */
    private void clearDbAndOpenLoginActivity() {
        loginOutExecutor.execute(() -> {
            db.witnessDao().deleteAllWitnesses();
            db.caseDao().deleteAll();
            db.updateDao().deleteAll();
            db.documentDao().deleteAll();
            db.documentDao().deleteAllDocumentDates();
            db.documentDao().deleteAllDocumentOptions();
            db.documentDao().deleteAllDocumentReadConfirmations();
            db.documentDao().deleteAllDocumentSignatories();
            db.messageDao().deleteAll();
            db.messageDao().deleteAllAttachments();
            db.messageDao().deleteAllMessagingUsers();
            db.processDao().deleteAll();
            db.processDao().deleteAllSteps();
            db.questionnairesDao().deleteAll();
            db.questionnairesDao().deleteAllQuestionnaireAttachments();
            db.questionnairesDao().deleteAllQuestionnaireSignatures();
            db.questionsDao().deleteAll();
            db.informationDao().deleteAllInformation();
            db.informationDao().deleteAllOrganisation();
            db.videoCallDao().deleteAllVideoCalls();
            db.loginCredentialsDao().deleteAll();
        });

        context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putString("LOGIN_TOKEN", "")
                .putString("EMAIL", "")
                .putBoolean("LOGGED_IN", false)
                .putBoolean("IS_FINGERPRINT_ENABLED", false)
                .putBoolean("IS_ALREADY_LOGGED_IN", false)
                .apply();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the context may not be an Activity. CLEAR_TASK removes the
        // existing activities, so Back does not return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        
    }
}
