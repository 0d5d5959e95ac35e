/*
 * Handles sign-in state. logMeIn sends the email, the password and, when one is set, an
 * organisation identifier to the users API on a private single-thread executor. On a successful
 * reply it replaces whatever credentials are stored with the ones returned. Readers observe the
 * stored row through getCurrentLoginCredentials, which returns the database's LiveData, so a login
 * or logMeOut shows up there once its write lands. Login and logout share one executor, so they
 * run in the order they were called. getMessageWithId reads a case update by id straight from the
 * database.
 */
package app.evrinor.incase.repositories;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.apimodel.Login.LoginCredentialsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class Messages {

  public static final String TAG = Messages.class.getSimpleName();
  LiveData<LoginCredentials> selectedMessage;
  MutableLiveData<String> message = new MutableLiveData<>();
  /**
   * One worker thread, so queued logins and logouts run one at a time and in the order they were
   * submitted.
   */
  Executor executor = (Executor) Executors.newSingleThreadExecutor();
  AppDatabase db;

  private Messages(Context context) {
    this.db = AppDatabase.getDatabase(context);
  }

  /**
   * Created lazily by getInstance and then reused, so the context passed on any later call is
   * ignored.
   */
  private static volatile Messages instance;

  public static Messages getInstance(Context context) {
    if (instance == null) {
      instance = new Messages(context);
    }

    return instance;
  }

  public LiveData<CaseUpdate> getMessageWithId(long messageId) {
    return db.updateDao().getUpdate(messageId);
  }

  public void logMeIn(String email, String password) {
    JsonObject jsonLoginObject = new JsonObject();
    jsonLoginObject.addProperty("email", email);
    jsonLoginObject.addProperty("password", password);
    // An identifier that is blank or only whitespace is left out of the body rather than sent
    // empty.
    if (!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()){
      jsonLoginObject.addProperty("identifier", OrgIdentifier.ORG_IDENTIFIER);
    }
    // The API object is built on the calling thread; only the blocking request runs on the
    // executor.
    final UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

    executor.execute(new Runnable() {
      @Override
      public void run() {
        Call<LoginCredentialsDto> call = usersApi.login(jsonLoginObject);
        try {
          // execute blocks until the server answers, which is why it runs on the executor; a
          // non-2xx reply is only logged and leaves the stored credentials untouched.
          Response<LoginCredentialsDto> responseObject = call.execute();
          if (responseObject.isSuccessful()){
            saveUserCredentials(responseObject.body());

          }else {
            Log.e(TAG, "login response error: "+responseObject.message());
          }

        } catch (IOException e) {
          Log.e("Users repo", "logMeIn:run: ", e);
        }
      }

      private void saveUserCredentials(LoginCredentialsDto loginCredentialsDto) {

        LoginCredentials loginCredentials = new LoginCredentials(
          loginCredentialsDto.id,
          loginCredentialsDto.email,
          loginCredentialsDto.token
        );
        // Deleting before inserting means that after a successful login the table holds only the
        // newly returned id, email and token.
        db.loginCredentialsDao().deleteAll();
        db.loginCredentialsDao().insert(loginCredentials);

      }
    });
  }

  public LiveData<LoginCredentials> getCurrentLoginCredentials() {
    LiveData<LoginCredentials> loginCredentials = db.loginCredentialsDao().getLoginCredentials();
    return loginCredentials;
  }

  public void logMeOut() {
    // Queued behind any pending login, so a logout submitted after logMeIn also clears the row
    // that the login saves.
    executor.execute(() -> {
      db.loginCredentialsDao().deleteAll();
    });
  }
}
