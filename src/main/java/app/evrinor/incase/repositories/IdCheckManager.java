/*
 * Stores the ID-check applicant ids and token in the app's shared preferences. It gives the Sumsub
 * SDK a handler that fetches a fresh applicant token when the current one expires. It also loads
 * applicant data from the backend and saves the passport's expiry date, number and birth date for
 * later NFC reading. init must run before any other method, because each preference read or write
 * goes through the context or preferences it sets. Applicant data requests are retried up to three
 * attempts, two seconds apart, using a shared counter that resets on success or after the last
 * attempt.
 */
package app.evrinor.incase.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.IdCheck.ApplicantData;
import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;
import app.evrinor.incase.apimodel.IdCheck.IdDoc;
import app.evrinor.incase.networking.IdCheckApi;
import app.evrinor.incase.networking.IncaseApiClient;

import com.sumsub.sns.core.data.listener.TokenExpirationHandler;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("unused")
public class IdCheckManager {

  private static final String KEY_TOKEN = "applicant_token";
  private static final String KEY_APPLICANT = "applicant_id";
  private static final String KEY_APPLICANT_API_ID = "applicant_api_id";

  private static volatile IdCheckManager instance;
  private SharedPreferences sp;

  /**
   * Counts attempts in the current applicant data cycle. Each getApplicantData call increments it,
   * and it goes back to 0 on success or when retries run out.
   */
  private int numberOfCallsForApplicantData = 0;

  /**
   * Double-checked locking on the volatile field creates the instance once, without locking on
   * every later call.
   */
  public static IdCheckManager getInstance() {
    if (instance == null) {
      synchronized (IdCheckManager.class) {
        if (instance == null) {
          instance = new IdCheckManager();
        }
      }
    }
    return instance;
  }

  private Context context;

  /**
   * Calling init again replaces both the context and the preferences.
   */
  public void init(Context context) {
    this.context = context;
    this.sp = context.getSharedPreferences(
        context.getString(R.string.preference_file_key),
        Context.MODE_PRIVATE);
  }

  /**
   * Both ids are written in one apply, so they are saved together.
   */
  public void setApplicant(String idCheckId, long apiId) {
    sp.edit()
        .putString(KEY_APPLICANT, idCheckId)
        .putLong(KEY_APPLICANT_API_ID, apiId)
        .apply();
  }

  public void setToken(String token) {
    sp.edit()
        .putString(KEY_TOKEN, token)
        .apply();
  }

  public void clearToken() {
    sp.edit()
        .remove(KEY_TOKEN)
        .apply();
  }

  public String getApplicant() {
    return sp.getString(KEY_APPLICANT, null);
  }

  public long getApplicantApiId() {
    // Returns -1 when no applicant API id has been stored.
    return sp.getLong(KEY_APPLICANT_API_ID, -1L);
  }

  public String getToken() {
    return sp.getString(KEY_TOKEN, null);
  }

  public TokenExpirationHandler getTokenExpirationHandler() {
    return new TokenExpirationHandler() {
      // If an error occurs during updating the token, return null.
      @Override public String onTokenExpired() {
        // Uses a blocking execute, so the new token is known before the method returns it.
        IdCheckApi api = IncaseApiClient.getAuthorizedInstance(
            context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!"), false)
            .getIdCheckApi();
        String newToken = null;
        try {
          Response<ApplicantDto> response = api.loadApplicantToken(getApplicantApiId()).execute();
          // A failed or empty response leaves the stored token unchanged and returns null.
          if (response.isSuccessful() && response.body() != null) {
            newToken = response.body().getToken();
            // Persisted so that later getToken calls see the refreshed token.
            setToken(newToken);

          }
        } catch (IOException e) {
          Timber.e(e);
        }
        return newToken;
      }
    };
  }

  public void getApplicantData() {
    numberOfCallsForApplicantData++;

    String token = context.getSharedPreferences(
        context.getString(R.string.preference_file_key),
        Context.MODE_PRIVATE)
        .getString("LOGIN_TOKEN", "DEFAULT!!!");

    // Read through the singleton, which is this same object whenever the instance came from
    // getInstance.
    long applicantId = IdCheckManager.getInstance().getApplicantApiId();

    IncaseApiClient.getAuthorizedInstance(token, false)
        .getIdCheckApi()
        .getApplicantData(applicantId)
        .enqueue(new Callback<ApplicantData>() {
          @Override
          public void onResponse(Call<ApplicantData> call, Response<ApplicantData> response) {
            if (response.isSuccessful()) {
              ApplicantData data = response.body();

              // Guards each level before looping, so a missing info object or an empty doc list
              // skips saving without error.
              if (data != null && data.getInfo() != null && data.getInfo().getIdDocs() != null && !data.getInfo().getIdDocs().isEmpty()) {
                for (IdDoc doc : data.getInfo().getIdDocs()) {
                  // Only the first PASSPORT entry is saved; later passport entries are ignored.
                  if (doc.getIdDocType().equals("PASSPORT")) {
                    setPassportNFCData(doc);
                    break;
                  }
                }
              }
              // Resets even when no passport was found; in that case the stored passport values
              // are left as they were.
              numberOfCallsForApplicantData = 0;
            } else {
              // Example: the first attempt fails and the counter is 1, so it retries; at 2 it
              // retries again; at 3 it stops and resets. That makes three requests in all.
              if (numberOfCallsForApplicantData < 3) {
                // The no-argument Handler binds to the looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                  @Override public void run() {
                    getApplicantData();
                  }
                }, 2000);
              } else {
                numberOfCallsForApplicantData = 0;
              }
            }
          }

          @Override public void onFailure(Call<ApplicantData> call, Throwable t) {
            // A transport failure clears the stored passport data before retrying. An unsuccessful
            // response, by contrast, leaves that data in place.
            clearPassportNFCData();
            if (numberOfCallsForApplicantData < 3) {
              new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                  getApplicantData();
                }
              }, 2000);
            } else {
              numberOfCallsForApplicantData = 0;
            }
          }
        });
  }

  public void setPassportNFCData(IdDoc doc) {
    // Putting null for a key removes it in SharedPreferences, so a doc without both dates clears
    // all three passport values.
    if (doc == null || doc.getValidUntil() == null || doc.getDob() == null) {
      sp.edit()
          .putString("KEY_PASSPORT_EXPIRY_DATE", null)
          .putString("KEY_PASSPORT_NUMBER", null)
          .putString("KEY_PASSPORT_DOB", null)
          .apply();

      return;
    }

    // Two-digit year, then month, then day, giving six characters, for example 310709.
    DateFormat formatter = new SimpleDateFormat("yyMMdd");

    String validUntil = formatter.format(doc.getValidUntil());
    String dob = formatter.format(doc.getDob());

    sp.edit()
        .putString("KEY_PASSPORT_EXPIRY_DATE", validUntil)
        .putString("KEY_PASSPORT_NUMBER", doc.getNumber())
        .putString("KEY_PASSPORT_DOB", dob)
        .apply();
  }

  /**
   * Removes the same three keys that setPassportNFCData writes.
   */
  public void clearPassportNFCData(){
    sp.edit()
        .remove("KEY_PASSPORT_EXPIRY_DATE")
        .remove("KEY_PASSPORT_NUMBER")
        .remove("KEY_PASSPORT_DOB")
        .apply();
  }

}
