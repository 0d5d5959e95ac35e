/*
 * Keeps each case's processes and their steps in the local database in step with the server.
 * refreshProcessForCase fetches the case's processes on a single-thread executor and handles each
 * one in turn. When the stored copy's updated_at is later, its stored steps are pushed back to the
 * server. Otherwise the stored process and all its steps are replaced with the server's in one
 * transaction. The push path fills the syncStepsList field from the database before it builds the
 * JSON body from that list, and screens read processes and steps through LiveData getters that
 * reflect writes once they commit.
 */
package app.evrinor.incase.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Processes.ProcessDto;
import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.CaseProcessApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Processes {
  /**
   * Refreshes run one at a time on this thread, so only one of them at a time fills and reads
   * syncStepsList.
   */
  Executor executor = (Executor) Executors.newSingleThreadExecutor();
  AppDatabase db;
  Context context;

  private Processes(Context context) {
    this.db = AppDatabase.getDatabase(context);
    this.context = context;
  }

  /**
   * Built once by getInstance; the context passed on any later call is ignored.
   */
  private static volatile Processes instance;

  public static Processes getInstance(Context context) {
    if (instance == null) {
      instance = new Processes(context);
    }

    return instance;
  }

  public void deleteAllData() {
    executor.execute(() -> {
      db.processDao().deleteAll();
    });

  }

  public LiveData<List<app.evrinor.incase.roommodel.Process>> getCaseProcesses(long caseId) {
    LiveData<List<app.evrinor.incase.roommodel.Process>> processes = db.processDao().getCaseProcesses(caseId);
    return processes;
  }

  public void refreshProcessForCase(long caseId) {

    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    // The token is read from preferences when the refresh is requested, so a refresh started after
    // a new login uses the new token.
    final CaseProcessApi caseProcessApi = IncaseApiClient.getAuthorizedInstance(sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!"), false).getCaseProcessApi();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Call<List<ProcessDto>> caseProcesses = caseProcessApi.getProcess(caseId);

        try {
          Response<List<ProcessDto>> responseObject = caseProcesses.execute();
          // A non-2xx reply yields a null body and, like an empty list, writes nothing; stored
          // processes that are absent from the reply are not removed.
          List<ProcessDto> processDto = responseObject.body();
          if (processDto != null && processDto.size() != 0) {
            saveProcess(processDto);
          }

        } catch (IOException e) {
          Log.e("DeskDrawer", "refreshCaseDataForUser:run: ", e);
        }
      }

      // Each process is handled on its own, so pushing one back does not stop later ones in the
      // list from being replaced.
      private void saveProcess(List<ProcessDto> processDto) {
        for (ProcessDto dto : processDto) {
          app.evrinor.incase.roommodel.Process syncProcess = db.processDao().getSyncProcess(dto.getId());
          // A stored copy with an equal or older updated_at falls through to the replace path
          // below.
          if (syncProcess != null) { //process already exist (item already synced in the past)
            // The local date is compared with the server's: only a newer local copy is pushed.
            if (syncProcess.getUpdated_at().after(dto.getUpdated_at())) { //if the sync item is newer version than the update one , we will use the sync version and update server
              // The steps are read on a second executor, and this thread waits for it to finish,
              // so syncStepsList is filled before the loop below reads it.
              ExecutorService executorService = Executors.newSingleThreadExecutor();
              executorService.execute(() -> {
                syncStepsList = new ArrayList<>(db.processDao().getAllSyncProcessStepsForCase(dto.getId()));
              });
              executorService.shutdown();
              try {
                // A timeout of Long.MAX_VALUE nanoseconds makes the wait effectively unbounded, so
                // it ends only when the read finishes or the thread is interrupted.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
              } catch (InterruptedException e) {
              }
              JsonArray jsonArray = new JsonArray();
              String jsonString = "";
              // Each step is serialised with Gson, then caseId and processId are removed so only
              // the step's own fields are sent; the objects are joined into one comma-separated
              // string.
              for (Steps step : syncStepsList) {
                Gson gson = new Gson();
                String json2 = gson.toJson(step);
                JSONObject jsonObject = null;
                try {
                  jsonObject = new JSONObject(json2);
                  jsonObject.remove("caseId");
                  jsonObject.remove("processId");
                } catch (JSONException e) {
                  Timber.e(e);
                }
                jsonString += jsonObject.toString();
                jsonString = jsonString + ",";
                jsonArray.add(jsonString);
              }

              // Trims the trailing comma: for two steps the string goes from {a},{b}, to {a},{b}.
              if (jsonString.length() > 0) {
                jsonString = jsonString.substring(0, jsonString.length() - 1);
              }

              // The string is wrapped only when there was at least one step; with none it stays
              // empty, parsing it throws, obj stays null and no request is sent.
              if (!jsonString.isEmpty()) {
                // The body carries the name, the steps, the case_id and the server's own
                // updated_at for this process.
                jsonString = "{\"name\":\"" + dto.getName() + "\",\"steps\":[" + jsonString + "],\"case_id\":" + dto.getCase_id() + ",\"updated_at\":\"" + DateUtils.toISO8601UTC(dto.getUpdated_at()) + "\"}";
              }
              JSONObject jsonObject;
              JsonObject obj = null;
              try {

                jsonObject = new JSONObject(jsonString);
              } catch (JSONException e) {
                jsonObject = null;
                Timber.e(e);
              }

              // The org.json result is reparsed with Gson's parser because updateProcess takes a
              // Gson JsonObject.
              JsonParser parser = new JsonParser();
              if (jsonObject != null) {
                obj = (JsonObject) parser.parse(jsonObject.toString());
              }

              if (obj != null) {
                Call<ResponseBody> updateProcess = caseProcessApi.updateProcess(dto.getId(), obj);
                // Enqueued without waiting. Only replies with a code above 400 have their error
                // body logged, so a 400 itself is not logged.
                updateProcess.enqueue(new Callback<ResponseBody>() {
                  @Override
                  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    if (response.code() > 400) {
                      try {
                        if (response.errorBody() != null) {
                          String errorig = response.errorBody().string();
                          Log.d("PROCESS_DEBUG", errorig);
                        }

                      } catch (IOException e) {
                        Timber.e(e);
                      }
                    }


                  }

                  @Override
                  public void onFailure(Call<ResponseBody> call, Throwable t) {

                  }
                });
              }
              // The stored process and steps are kept as they are and are not replaced by the
              // server copy.
              continue;
            }
          }
          //regular flow
          // One transaction, so the case's process list is never seen with this process gone.
          db.beginTransaction();
          // The process and its steps are deleted first, so steps the server no longer lists do
          // not remain stored.
          db.processDao().deleteProcess(dto.getId());
          db.processDao().deleteAllStepsForProcess(dto.getId());

          app.evrinor.incase.roommodel.Process newProcess = new app.evrinor.incase.roommodel.Process(
            dto.getId(),
            caseId,
            dto.getName(),
            dto.getStart_step(),
            dto.getProcess_id(),
            dto.getCreated_at(),
            dto.getUpdated_at()
          );
          db.processDao().insert(newProcess);

          // Every step is stored with both its process id and case id, which the step queries
          // below take as filters.
          for (Step step : dto.getSteps()) {
            Steps newStep = new Steps(
              step.getId(),
              step.getName(),
              step.getStage(),
              step.getComment(),
              step.getRead_at(),
              step.getSnippet(),
              step.getDetails(),
              step.getChildren(),
              step.getIcon_code(),
              dto.getId(), //process id
              caseId); //the case id to which the step belong
            db.processDao().insert(newStep);
          }
          // Marking success before endTransaction is what makes the deletes and inserts commit
          // together.
          db.setTransactionSuccessful();
          db.endTransaction();


        }

      }
    });

  }


  public LiveData<List<Steps>> getReadAtActiveSteps(long caseId, long processId) {
    LiveData<List<Steps>> steps = db.processDao().getReadAtActiveSteps(caseId, processId);
    return steps;
  }

  /**
   * Written by the push path in saveProcess from a helper thread and read right after; it holds
   * the stored steps of the process being pushed.
   */
  private List<Steps> syncStepsList;

  public LiveData<List<Steps>> getAllProcessStepsForCase(long caseId) {
    LiveData<List<Steps>> steps = db.processDao().getAllActiveProcessStepsForCase(caseId);

    return steps;
  }
}
