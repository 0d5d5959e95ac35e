package app.evrinor.incase.repositories;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.R;
import app.evrinor.incase.SendImageAdapter;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.QuestionnaireApi;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionnaireAttachments;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.ui.questiontypes.SendAttachmentListener;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 *
 * java class that handles getting and sending data for
 * questionnaires, questions and attachments
 */
public class Questionnaires {

    private static volatile Questionnaires instance;
    private Context context;
    private Activity activity;
    private AppDatabase db;
    private static List<QuestionnaireAttachments> questionnaireAttachmentsList;
    private static long numberOfQuestionAttachment;

    // Storage Permissions variables

        private static final int REQUEST_EXTERNAL_STORAGE = 1;
       private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static List<QuestionnaireAttachments> questionAttachmentList = new ArrayList<>();


    /**
     *
     * @param activity the activity that is calling the instance
     * @return the instance of the Questionnaire class
     *
     * This method gets the singleton instance of the Questionnaires class
     */

    public static Questionnaires getInstance(Activity activity) {
        // The first caller fixes the instance, so a later call with a different activity gets the
        // instance built from the earlier one. This check is not synchronized, so two threads
        // arriving together can each build an instance.
        if (instance == null) {
            instance = new Questionnaires(activity);
        }
        return instance;
    }

    /**
     *
     * @param context the context that is calling the instance
     * @return the instance of the Questionnaire class
     *
     * This method gets the singleton instance of the Questionnaires class
     */

    public static Questionnaires getInstance(Context context) {
        // Shares the single instance with the activity overload, so an instance created from a
        // Context has no activity. The methods that read preferences through the activity then
        // fail with a NullPointerException.
        if (instance == null) {
            instance = new Questionnaires(context);
        }
        return instance;
    }

    /**
     *
     * @param activity the activity calling the Questionnaires constructor
     *
     * init the Questionnaires Constructor with an activity, the activity will be used to read the
     * preferences, to update the UI and also to initiate the AppDatabase
     */

    public Questionnaires(Activity activity) {
        // With a null activity, db stays null and every method that touches the database throws.
        if(activity != null) {
            this.activity = activity;
            this.db = AppDatabase.getDatabase(activity);
        }
    }

    /**
     *
     * @param context the context calling the Questionnaires constructor
     *
     * init the Questionnaires constructor with a context
     */

    public Questionnaires(Context context) {
        // Only context is set here, so activity stays null for instances built through this
        // constructor.
        if(context != null) {
            this.context = context;
            this.db = AppDatabase.getDatabase(context);
        }

    }

    /**
     *
     * @param questionnaireId the id of the questionnaire
     * @return list of questionnaire signatures
     *
     * Method to get questionnaire signatures in the room database
     */

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(long questionnaireId){
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(questionnaireId);
    }


    /**
     *
     * @param questionValue the value of the question
     * @param initialQuestionScreen the question being saved
     * @param questionnaireId the id of the questionnaire
     * @param circularProgressBar a progress bar
     * @param questionNext a Button to go to the next question
     *
     * This method saves the question value and sends all questions of the questionnaire to the server
     */

    public void sendQuestionnaire(JSONObject questionValue, Question initialQuestionScreen, long questionnaireId,
                                  ProgressBar circularProgressBar, Button questionNext){
        // Runs the DAO calls and a blocking Retrofit execute() on the calling thread, so it must
        // not be called from the main thread. The UI updates are posted back through runOnUiThread
        // for that reason.
        Date updatedDate = new Date();
        db.questionsDao().updateValue(questionValue.toString(),initialQuestionScreen.getId());
        db.questionnairesDao().updateUpdatedAt(updatedDate.getTime(),initialQuestionScreen.getQuestionnairesId());
        StringBuilder questionListToSend;
        String questionnaireName ="";
        List<Question> questionListFromDB = new ArrayList<>();
        questionListToSend = new StringBuilder();
        // Every stored question value is sent as raw JSON text, so each value must already be a
        // valid JSON fragment. For example, the values {"a":1} and {"b":2} become
        // [{"a":1},{"b":2}].
        questionListFromDB = db.questionsDao().getSyncQuestionsList(questionnaireId);
        JsonArray jsonArray = new JsonArray();
        for(Question question: questionListFromDB){
            questionnaireName = question.getQuestionnaireName();
            // This overwrites the parameter with the id from each row, so the request goes to the
            // id of the last question in the list.
            questionnaireId = question.getQuestionnairesId();
            questionListToSend.append(question.getValue()).append(",");
            JsonObject jsonObject = new JsonObject();
            jsonObject.get(questionListToSend.toString());
            jsonArray.add(question.getValue());
        }
        // Drops the trailing comma. With no questions the builder is empty and substring(0,-1)
        // throws StringIndexOutOfBoundsException.
        String questionsToSend = questionListToSend.substring(0,questionListToSend.length()-1);
        SharedPreferences sharedPf = activity.getSharedPreferences(activity.getApplicationContext().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // If no token was stored, the placeholder string is sent as the token instead.
        String authToken = sharedPf.getString("LOGIN_TOKEN", "DEFAULT!!!");
        if (!questionsToSend.isEmpty()) {
            // The name is concatenated without escaping, so a quote or backslash in it makes the
            // JSON invalid. The parse below then fails, json_object stays null, and toString()
            // throws.
            questionsToSend = "{\"name\":\"" + questionnaireName
                    + "\",\"questions\":[" + questionsToSend
                    + "]}";
        }
        JSONObject json_object = null;
        try {
            json_object = new JSONObject(questionsToSend);
        } catch (JSONException e) {
            Timber.e(e);
        }
        JsonParser parser = new JsonParser();
        JsonObject gsonObject = (JsonObject)parser.parse(json_object.toString());
        // The server copy gets a new updated_at timestamp in ISO 8601 UTC. The local updated_at
        // column was already set above from a separate Date.
        gsonObject.addProperty("updated_at", DateUtils.toISO8601UTC(new Date()));
        // The payload is saved locally before the upload, so the local copy holds it even when the
        // request fails or throws.
        db.questionnairesDao().updateQuestionnairesValue(gsonObject.toString(), initialQuestionScreen.getQuestionnairesId());
        Log.d("QUESTION_FRAGMENT_DEBUG", gsonObject.toString());
        QuestionnaireApi authQuestionnaireApi = IncaseApiClient.getAuthorizedInstance(authToken, false).getQuestionnnaireApi();
        try {
            Response<?> response = authQuestionnaireApi.updateQuestion(questionnaireId, gsonObject).execute();
            // Success and failure both restore the progress bar and button; only the log line
            // differs. The server response body is not read.
            if (response.isSuccessful()) {
                // set progress bar view
                if (activity != null && circularProgressBar != null && questionNext != null) {
                    activity.runOnUiThread(() -> {
                        circularProgressBar.setVisibility(View.GONE);
                        questionNext.setEnabled(true);
                        questionNext.setAlpha(1);
                    });
                }
               Log.d("QUESTION_SAVE","Save successful");
            }else{
                if (activity != null && circularProgressBar != null && questionNext != null) {
                    activity.runOnUiThread(() -> {
                        // set progress bar view
                        circularProgressBar.setVisibility(View.GONE);
                        questionNext.setEnabled(true);
                        questionNext.setAlpha(1);
                    });
                }
                Log.d("QUESTION_SAVE","Save failed");
            }
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     *
     * @param questionListToSend list of questions to send to the server
     * @param questionValue the value of the questions
     * @param initialQuestionScreen the question being saved
     * @param questionnaireId the id of the questionnaire
     * @param circularProgressBar a progress bar
     * @param questionNext a Button to go to the next question
     *
     * This method saves the question value and sends it together with the given questions to the server
     */

    public void sendQuestions(List<String> questionListToSend, JSONObject questionValue, Question initialQuestionScreen,
                              long questionnaireId, ProgressBar circularProgressBar, Button questionNext) {
                // Same thread rule as sendQuestionnaire: it runs DAO and network calls
                // synchronously.
                Date updatedAt = new Date();
                db.questionsDao().updateValue(questionValue.toString(), initialQuestionScreen.getId());
                db.questionnairesDao().updateUpdatedAt(updatedAt.getTime(), initialQuestionScreen.getQuestionnairesId());
                // getSyncQuestionnaire is dereferenced directly, so a missing questionnaire row
                // throws here.
                Date completedAt = db.questionnairesDao().getSyncQuestionnaire(questionnaireId).getCompleted_at();
                StringBuilder questionListFromDBToSend = new StringBuilder();
                StringBuilder questionsToSend;
                String questionnaireName = "";
                // The value being saved goes first, followed by the caller's questions, which must
                // be raw JSON fragments. The database question list is not read here, so the
                // payload holds only the current value plus what the caller passes.
                questionListFromDBToSend.append(questionValue.toString()).append(',');
                questionnaireName = initialQuestionScreen.getQuestionnaireName();
                for (String eachQuestion: questionListToSend){
                    questionListFromDBToSend.append(eachQuestion).append(',');
                }
                // There is always at least the current value plus a comma, so this substring never
                // goes below zero.
                questionsToSend = new StringBuilder(questionListFromDBToSend.substring(0, questionListFromDBToSend.length() - 1));

                SharedPreferences sharedPf = activity.getSharedPreferences(activity.getApplicationContext()
                        .getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String authToken = sharedPf.getString("LOGIN_TOKEN", "DEFAULT!!!");
                if (questionsToSend.length() > 0){
                    questionsToSend = new StringBuilder("{\"name\":\"" + questionnaireName
                            + "\",\"questions\":[" + questionsToSend
                            + "]}");
                }
                JSONObject json_object = null;
                try {
                    json_object = new JSONObject(questionsToSend.toString());
                } catch (JSONException e) {
                    Timber.e(e);
                }

                JsonParser parser = new JsonParser();
                JsonObject gsonObject = (JsonObject)parser.parse(json_object.toString());
                gsonObject.addProperty("updated_at",DateUtils.toISO8601UTC(new Date()));
                // completed_at is added only when the questionnaire already has one. Without it,
                // the upload does not carry a completion time.
                if(completedAt != null){
                    gsonObject.addProperty("completed_at",DateUtils.toISO8601UTC(completedAt));
                }
                db.questionnairesDao().updateQuestionnairesValue(gsonObject.toString(),initialQuestionScreen.getQuestionnairesId());
                Log.d("QUESTION_FRAGMENT_DEBUG", gsonObject.toString());
                QuestionnaireApi authQuestionnaireApi = IncaseApiClient.getAuthorizedInstance(authToken,false).getQuestionnnaireApi();
                try {
                    Response<?> response = authQuestionnaireApi.updateQuestion(questionnaireId, gsonObject).execute();
                    if (response.isSuccessful()){
                        if (activity != null && questionNext != null && circularProgressBar != null) {
                            activity.runOnUiThread(() -> {
                                circularProgressBar.setVisibility(View.GONE);
                                questionNext.setEnabled(true);
                                questionNext.setAlpha(1);
                            });
                        }
                        Log.d("QUESTION_SAVE","Save successful");

                    }else{
                          // The failure path looks the same as success to the user; only the log
                          // tells them apart.
                          if (activity != null && questionNext != null && circularProgressBar != null) {
                              activity.runOnUiThread(() -> {
                                  // set progress bar view
                                  circularProgressBar.setVisibility(View.GONE);
                                  questionNext.setEnabled(true);
                                  questionNext.setAlpha(1);
                              });
                          }
                        Log.d("QUESTION_SAVE","Save failed");
                    }
                } catch (IOException e) {
                    Timber.e(e);
                }
    }

    /**
     *
     * @param questionnaireId the id of the questionnaire
     * @param circularProgressBar a progress bar
     * @param questionNext a Button to go to the next question
     *
     * This method updates the questionnaire with a completed at value
     */

    public void updateQuestionnaireWithCompletedAt(long questionnaireId,ProgressBar circularProgressBar, Button questionNext) {
        // The same Date is written as both updated_at and completed_at, so the two local columns
        // match exactly.
        Date updatedAt = new Date();
        db.questionnairesDao().updateUpdatedAt(updatedAt.getTime(),questionnaireId);
        db.questionnairesDao().updateQuestionnairesCompletedAt(updatedAt,questionnaireId);
        // Read after the completed_at update so that the completed_at check below finds the new
        // value.
        app.evrinor.incase.roommodel.Questionnaires questionnaire = db.questionnairesDao().getSyncQuestionnaire(questionnaireId);
        List<Question> questionListFromDB = new ArrayList<>();
        StringBuilder questionsToSend;
        questionsToSend = new StringBuilder();
        questionListFromDB = db.questionsDao().getSyncQuestionsList(questionnaireId);
        JsonArray jsonArray = new JsonArray();
        String questionnaireName ="";
        for(Question question: questionListFromDB){
            questionnaireName = question.getQuestionnaireName();
            // Rebinds the parameter to the row's id. The later update and request use the last
            // row's id.
            questionnaireId = question.getQuestionnairesId();
            questionsToSend.append(question.getValue()).append(",");
            JsonObject jsonObject = new JsonObject();
            jsonObject.get(questionsToSend.toString());
            jsonArray.add(question.getValue());
        }
        // Throws StringIndexOutOfBoundsException if the questionnaire has no questions.
        String questionsList = questionsToSend.substring(0, questionsToSend.length() - 1);
        SharedPreferences sharedPf = activity.getSharedPreferences(activity.getApplicationContext()
                .getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String authToken = sharedPf.getString("LOGIN_TOKEN", "DEFAULT!!!");
        if (!questionsList.isEmpty()) {
            // The same unescaped name concatenation as in sendQuestionnaire. An invalid result
            // leads to a NullPointerException on json_object below.
            questionsList = "{\"name\":\"" + questionnaireName
                    + "\",\"questions\":[" + questionsList
                    + "]}";
        }
        JSONObject json_object = null;
        try {
            json_object = new JSONObject(questionsList);
        } catch (JSONException e) {
            Timber.e(e);
        }
        JsonParser parser = new JsonParser();
        JsonObject gsonObject = (JsonObject)parser.parse(json_object.toString());
        gsonObject.addProperty("updated_at",DateUtils.toISO8601UTC(new Date()));
        if(questionnaire != null && questionnaire.getCompleted_at() != null) {
            gsonObject.addProperty("completed_at", DateUtils.toISO8601UTC(questionnaire.getCompleted_at()));
        }
        db.questionnairesDao().updateQuestionnairesValue(gsonObject.toString(),questionnaireId);
        Log.d("QUESTION_FRAGMENT_DEBUG", gsonObject.toString());
        QuestionnaireApi authQuestionnaireApi = IncaseApiClient.getAuthorizedInstance(authToken,false).getQuestionnnaireApi();
        try {
           Response<?> response = authQuestionnaireApi.updateQuestion(questionnaireId, gsonObject).execute();
           if(response.isSuccessful()){
               if (activity != null && circularProgressBar != null && questionNext != null) {
                   activity.runOnUiThread(() -> {
                       circularProgressBar.setVisibility(View.GONE);
                       questionNext.setEnabled(true);
                       questionNext.setAlpha(1);
                   });

               }

               Log.d("QUESTION_SAVE","Save successful");

           }else{
               if (activity != null && circularProgressBar != null  && questionNext != null) {
                   activity.runOnUiThread(() -> {
                       circularProgressBar.setVisibility(View.GONE);
                       questionNext.setEnabled(true);
                       questionNext.setAlpha(1);
                   });

               }
               Log.d("QUESTION_SAVE","Save failed");
           }
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     *
     * @param activity the activity that is calling the method
     * @param sendFileAdapter the adapter that holds a list of image Uri's
     * @param questionId the id of the question
     * @param questionnaireId the id of the questionnaire
     * @param circularProgressBar a progress bar
     * @param isRequired boolean value that indicates whether or not a question is required
     * @param listener sendAttachment listener callback
     *
     * This method uploads the attachments of a question that are not synced yet
     */

    public static void sendAttachments(Activity activity, SendImageAdapter sendFileAdapter, String questionId, long questionnaireId,
                                       ProgressBar circularProgressBar, boolean isRequired, SendAttachmentListener listener){
        // Asks for storage permission without waiting for the answer, so the upload below runs
        // whether or not it is granted in this call.
        verifyStoragePermissions(activity);
        List<MultipartBody.Part> images = new ArrayList<>();
        // Get the number of images selected
        if(sendFileAdapter.getItemCount() > 0) {
            List<AttachmentElement> attachmentElements = sendFileAdapter.getAttachmentsList();
            List<AttachmentElement> attachmentsNotUploadedList = new ArrayList<>();
            // Fills the static questionnaireAttachmentsList and blocks until the query ends, so
            // the list read just below is current for this question.
            getSyncAttachmentsForQuestion(activity,questionnaireId, questionId);
            if(questionnaireAttachmentsList != null && !questionnaireAttachmentsList.isEmpty()) {
                for (AttachmentElement attachmentElement : attachmentElements) {
                    boolean uploaded = false;
                    for (QuestionnaireAttachments attachmentsObj : questionnaireAttachmentsList) {
                       // An attachment counts as uploaded when its display filename matches a
                       // synced filename. Two different files with the same name are treated as
                       // one.
                       Uri imageUri =  attachmentElement.getFileUri();
                       if(imageUri != null) {
                           String fileName = ApiUtils.getFileName(activity, imageUri);
                           if(fileName != null && fileName.equals(attachmentsObj.getFilename())) {
                               uploaded = true;
                           }
                       }
                    }
                    if (!uploaded) {
                        attachmentsNotUploadedList.add(attachmentElement);
                    }
                }
            }else{
                // Nothing is synced for this question, so every attachment in the adapter is
                // uploaded.
                attachmentsNotUploadedList = new ArrayList<>(attachmentElements);
            }
            if(!attachmentsNotUploadedList.isEmpty()) {
                for (AttachmentElement attachmentElement : attachmentsNotUploadedList) {
                    images.add(ApiUtils.prepareFilePart(activity, attachmentElement.getFileUri()));
                }
                RequestBody uuid = ApiUtils.createPartFromString(questionId);
                SharedPreferences sharedPf = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String authToken = sharedPf.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
                // All pending files go in one multipart request, tagged with the question id and
                // questionnaire id.
                Call<JsonArray> attachmentsCall = IncaseApiClient.getAuthorizedInstance(authToken,false).getAttachmentsApi().uploadAttachments(images, uuid, questionnaireId);
                try {
                    Response<JsonArray> response = attachmentsCall.execute();
                    if (response.isSuccessful()) {
                        // Inserting attachments response in the room database
                        JsonArray dataArray = response.body();
                        // A null body on a successful response throws here and is reported through
                        // onException.
                        for (JsonElement dataElement : dataArray) {
                            JsonObject object = dataElement.getAsJsonObject();
                            String created_at_Str = object.get("created_at").getAsString();
                            String updated_at_Str = object.get("updated_at").getAsString();
                            QuestionnaireAttachments objectAttachments = new QuestionnaireAttachments(
                                    object.get("id").getAsLong(),
                                    object.get("path").getAsString(),
                                    object.get("filename").getAsString(),
                                    object.get("question_id").getAsString(),
                                    object.get("questionnaire_id").getAsLong(),
                                    DateUtils.fromISO8601UTC(created_at_Str),
                                    DateUtils.fromISO8601UTC(updated_at_Str),
                                    null);
                            // Gathers rows in a static list shared across calls. It is cleared
                            // after the insert, but an exception before the clear leaves stale
                            // rows for the next upload.
                            questionAttachmentList.add(objectAttachments);
                        }
                        if (questionAttachmentList.size() > 0) {
                            AppDatabase db = AppDatabase.getDatabase(activity);
                            // Room rejects queries on the main thread, so the insert runs on a
                            // separate thread. awaitTermination still blocks the caller until the
                            // insert ends.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> db.questionnairesDao().insertAllQuestionAttachments(questionAttachmentList));
                            executor.shutdown();
                            try {
                                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                Timber.e(e);
                            }
                            questionAttachmentList.clear();
                        }
                        listener.onSuccessfulResponse();
                    } else {
                        listener.onErrorResponse();
                    }
                } catch (Exception e) {
                   listener.onException();
                }
            }else{
                // Every selected file is already synced. If the database count is zero, no
                // listener callback fires.
                long numberOfAttachments = getNumberOfQuestionAttachments(activity,questionId);
                if(numberOfAttachments > 0){
                    listener.onSuccessfulResponse();
                }
            }
        }else{
            long numberOfAttachments = getNumberOfQuestionAttachments(activity, questionId);
            // An empty adapter is an error only for a required question with no stored
            // attachments.
            if(numberOfAttachments == 0 && isRequired){
                listener.onAttachmentsError();
            }else{
               listener.onSuccessfulResponse();
            }
        }
    }

    /**
     *
     * @param context the context calling the method
     * @param questionnaireId the id of the questionnaire
     * @param questionId the id of the question
     *
     * This method gets the attachments values that we have synced with the server from the room database using the question id
     */

    private static void getSyncAttachmentsForQuestion(Context context, long questionnaireId, String questionId) {
        // Listing the attachments in the database for the current questionnaire
        AppDatabase db = AppDatabase.getDatabase(context);
        // The query runs on a worker thread to satisfy Room's main-thread rule, and the caller
        // blocks until it finishes. The result goes through a static field, so concurrent calls
        // can overwrite each other.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Creating the attachments list
        executor.execute(() -> {
                    questionnaireAttachmentsList = db.questionnairesDao().getSyncAttachmentsFor(questionnaireId, questionId);
                }
        );
        executor.shutdown();
        try {
            // If interrupted, the field can still hold the previous call's list.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     *
     * @param activity the activity that is calling the method
     *
     * This method verifies if we have permission to write to the external storage
     */

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the write permission is checked, but both read and write are requested.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     *
     * @param activity the activity that is calling the method
     * @param questionId the id of the question
     * @return returns the number of attachments we have for a related question
     *
     * This method gets the number of attachments for the question id from the database
     */

    private static long getNumberOfQuestionAttachments(Activity activity,String questionId){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AppDatabase db = AppDatabase.getDatabase(activity);
        // Count the number of attachments we have for the current question in the database
        executor.execute(() -> numberOfQuestionAttachment = db.questionnairesDao().countNumberOfQuestionAttachments(questionId));
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
      // After an interrupted wait, this can return a stale count from an earlier call.
      return numberOfQuestionAttachment;
    }

}
