/*
 * Keeps the local Room database in step with the case server and hands stored rows to the UI as
 * LiveData. Most read methods pass straight through to DAOs from the one AppDatabase held by the
 * shared instance. Two refresh methods each run a blocking network call on a fresh single-thread
 * executor and write the results into the database. They then block the calling thread until that
 * work ends, and only then dismiss an optional dialog. refreshCasesForUser syncs the list of cases
 * for the logged-in user, while refreshCaseDataForUser syncs the updates, documents, video calls
 * and questionnaires of the case whose id is saved in shared preferences, pushing local rows back
 * when they changed more recently. Both read the login token from the same preferences file.
 */
package app.evrinor.incase.repositories;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Update;

import app.evrinor.incase.CaseSelectionActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.Organisation.InformationDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentDatesDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentOptionsDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentSignatureDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateReadConfirmationRequestDto;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.apimodel.Updates.QuestionnaireAttachmentsDto;
import app.evrinor.incase.apimodel.Updates.QuestionnaireSignaturesDto;
import app.evrinor.incase.apimodel.Updates.UpdateCaseDto;
import app.evrinor.incase.apimodel.Updates.VideoCallDto;
import app.evrinor.incase.apimodel.Users.CaseDto;
import app.evrinor.incase.apimodel.Users.UserCaseDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.CaseUpdatesApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.DocumentDates;
import app.evrinor.incase.roommodel.DocumentOption;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.roommodel.Organisation;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionnaireAttachments;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.roommodel.VideoCall;
import app.evrinor.incase.roommodel.Witness;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.OrgIdentifier;
import app.evrinor.incase.utilities.SampleData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

/**
 * Shared repository that sits between the screens, the Room DAOs and the Retrofit APIs; callers
 * reach it only through getInstance.
 */
public class DeskDrawer {

    public static final String TAG = "DeskDrawer";

    /**
     * Created lazily in getInstance; volatile so a thread that reads the field after it is set
     * sees the constructed object.
     */
    private static volatile DeskDrawer instance;
    /**
     * Kept from the first getInstance call and used for preferences, string resources and starting
     * activities from background threads.
     */
    private final Context context;
    private AppDatabase db;
    Questionnaires questionnairesDb=new Questionnaires();
    LiveData<List<Update>> todosLiveData, updatesLiveData;
    LiveData<Case> caseLiveData;
    /**
     * Written by a short-lived executor in refreshCaseDataForUser and read after awaitTermination
     * returns, which makes the write visible; each questionnaire in the loop overwrites it,
     * possibly with null.
     */
    private Questionnaires quest ;
    /**
     * Replaced by the body of the repeated information request in refreshCaseDataForUser, so it
     * can become null when that body is null.
     */
    private InformationDto informationDto = new InformationDto();
    private List<Question> syncQuestionList;
    /**
     * Single thread, so addSampleData and deleteAllData run off the caller's thread and strictly
     * in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Scratch values for building the push body for one update; refreshCaseDataForUser resets all
     * three before each newer local update so an earlier update's dates never carry over.
     */
    private Date readAt = null;
    private Date completedAt = null;
    private Date updatedAt = null;

    /**
     * Private so the only way in is getInstance; the database handle is fetched once here and
     * reused by every method.
     */
    private DeskDrawer(Context context) {
        this.context = context;
        db = AppDatabase.getDatabase(context);
    }

    public LiveData<Case> getCase(long caseId) {
        return db.caseDao().getCase(caseId);
    }

    /**
     * Returns the shared instance, creating it on the first call; the context passed on later
     * calls is ignored because the first one is kept.
     */
    public static DeskDrawer getInstance(Context context) {
        if (instance == null)
            instance = new DeskDrawer(context);
        return instance;
    }

    /**
     * Inserts the first ten sample cases and all sample updates on the background executor; fewer
     * than ten sample cases would throw IndexOutOfBoundsException on that thread.
     */
    public void addSampleData() {
        executor.execute(() -> {
            for (int i = 0; i < 10; i++) {
                db.caseDao().insert(SampleData.getCases().get(i));
            }
            db.updateDao().insertAll(SampleData.getUpdates());
        });
    }

    /**
     * Clears cases, updates and documents only; questionnaires, witnesses, video calls and the
     * other tables are not touched here.
     */
    public void deleteAllData() {
        executor.execute(() -> {
            db.caseDao().deleteAll();
            db.updateDao().deleteAll();
            db.documentDao().deleteAll();
        });
    }
    public LiveData<List<Questionnaires>> getQuestionnairesList(){
        return db.questionsDao().getQuestionnairesList();
    }
    public LiveData<List<Questionnaires>> getQuestionnairesListForUpdate(long updateId){
        return db.questionsDao().getQuestionnairesListForUpdate(updateId);
    }
    public LiveData<List<Question>> getQuestionList(long qId){
        return db.questionsDao().getQuestionsList(qId);
    }

    public LiveData<Questionnaires> getQuestionnaireById(long questionnaireID){
        return db.questionsDao().getQuestionnaireById(questionnaireID);
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignatures(long questionnaireId) {
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(questionnaireId);
    }

    public LiveData<List<CaseUpdate>> getUpdatesForCase(long caseId) {
        return db.updateDao().getAllUpdatesFor(caseId);
    }

    public LiveData<CaseUpdate> getUpdate(long updateId) {
        return db.updateDao().getUpdate(updateId);
    }
    public LiveData<CaseUpdate> getRating(long updateId) {
        return db.updateDao().getRating(updateId);
    }
    public LiveData<List<CaseUpdate>> getTodosForCase(long caseId) {
        return db.updateDao().getAllTodosFor(caseId);
    }

    public LiveData<List<CaseUpdate>> getCompletedForCase(long caseId) {
        return db.updateDao().getAllCompletedFor(caseId);
    }

    public LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId) {
        return db.caseDao().getSumOfOutstandingCasesApartFromCurrentCase(caseId);
    }
    public LiveData<List<VideoCall>> getVideoCallForUpdate(long updateId) {
        return db.videoCallDao().getVideoCallByUpdateId(updateId);
    }

    /**
     * Syncs the selected case in full. The caller's thread waits in awaitTermination until the
     * network call and all database writes finish, so calling it from the main thread holds that
     * thread for the whole sync.
     */
    public void refreshCaseDataForUser(Dialog dialog) {
        // The token is captured once here and reused by the nested calls; a missing preference
        // yields the default string instead of null.
        String token = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
        // Defaults to 0 when no case is selected; getDataForCase reads the same key, so the
        // request and the local deletions below refer to the same case.
        long caseId = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0L);

        // A new executor per call; shutting it down right after submitting lets awaitTermination
        // return as soon as this one task ends.
        ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without stored credentials the task does nothing, and the dialog is still
                // dismissed once the wait returns.
                LoginCredentials loginCredentials = db.loginCredentialsDao().getLoginCredentialsSync();
                if (loginCredentials != null) {
                    Call<UpdateCaseDto> call = getDataForCase();
                    Response<UpdateCaseDto> response = null;
                    try {
                        // Synchronous on the executor thread; an IOException ends the whole sync
                        // with nothing written.
                        response = call.execute();
                        // A 404 for the selected case removes its updates and then the case row,
                        // and opens case selection; FLAG_ACTIVITY_NEW_TASK lets startActivity work
                        // when the kept context is not an Activity.
                        if (response.code() == 404) {
                            db.updateDao().deleteAllUpdatesForCase(caseId);
                            db.caseDao().deleteCaseById(caseId);
                            Intent i = new Intent(context, CaseSelectionActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        }
                        // Retrofit returns a null body for non-2xx responses, so a 404 or any
                        // other error reaches no save.
                        UpdateCaseDto updateCaseDto = response.body();
                        if (updateCaseDto != null) {
                            saveCase(updateCaseDto);
                        }
                    } catch (IOException e) {
                    }
                }
            }

            // Runs on the executor thread. It starts an asynchronous organisation information
            // fetch, writes the case row, then reconciles each update against its local copy.
            private void saveCase(UpdateCaseDto updateCaseDto) {
                // Looks up a stored organisation for this case; when none exists the preference
                // write and the information fetch are both skipped.
                app.evrinor.incase.roommodel.Organisation organisation = db.informationDao().getSyncOrganisationForCase(updateCaseDto.id);
                if (organisation != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                    // Copies the organisation's signature_name value into preferences with apply,
                    // which writes to disk asynchronously.
                    editor.putInt("HAS_ORG_QUESTIONNAIRE_NAMES",organisation.getSignature_name());
                    editor.apply();

                    Call<InformationDto> serverCall =IncaseApiClient.getAuthorizedInstance(token, false)
                            .getOrganisationApi().getInformation(organisation.getId());
                    // enqueue returns at once, so the information rows may be written after
                    // saveCase and even after the dialog is dismissed.
                    serverCall.enqueue(new Callback<InformationDto>() {
                        @Override
                        public void onResponse(Call<InformationDto> call, Response<InformationDto> response) {
                            if (response.isSuccessful()){
                                Executors.newSingleThreadExecutor().execute(()->{
                                    try {
                                        // A Retrofit Call can be executed only once, so clone()
                                        // issues a fresh identical request; its body, not the one
                                        // already in response, is what gets stored.
                                        informationDto = call.clone().execute().body();
                                    } catch (IOException ignored) {
                                    }

                                    if(informationDto!=null){
                                        // Links the organisation's text pages to this case id so
                                        // they can be looked up per case.
                                        app.evrinor.incase.roommodel.Information information = new app.evrinor.incase.roommodel.Information(
                                                informationDto.getId(),
                                                informationDto.getTerms_and_conditions(),
                                                informationDto.getPrivacy_policy(),
                                                informationDto.getAbout_us(),
                                                informationDto.getAbout_in_case(),
                                                informationDto.getContact_us(),
                                                informationDto.getOrganisation_id(),
                                                updateCaseDto.id);
                                        db.informationDao().insert(information);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure(Call<InformationDto> call, Throwable t) {
                        }
                    });
                }
                // The case row is written before the loop so every CaseUpdate below can point at
                // incaseCase.getId().
                Case incaseCase = new Case(updateCaseDto.id, updateCaseDto.title, updateCaseDto.subject, updateCaseDto.case_type, updateCaseDto.solicitor, updateCaseDto.outstandingUpdates);
                db.caseDao().insert(incaseCase);

                for (CaseUpdateDto newCaseUpdateDto : updateCaseDto.updates
                ) {
                    CaseUpdate databaseCaseUpdate = new CaseUpdate();
                    // The synchronous lookup replaces the empty object built on the line above;
                    // null means the update has never been stored locally.
                    databaseCaseUpdate = db.updateDao().getSyncUpdate(newCaseUpdateDto.id);

                    // Example: local updated_at 10:05 and server 10:00 gives true, so the local
                    // state is pushed; equal times give false, and the server's copy wins.
                    boolean localCopyIsNewer = databaseCaseUpdate != null && databaseCaseUpdate.getUpdated_at().after(newCaseUpdateDto.updated_at);
                    if (localCopyIsNewer) {
                        CaseUpdatesApi api2 = IncaseApiClient.getAuthorizedInstance(token, false).getCaseUpdatesApi();
                        // Reset on each iteration because these fields are shared across all
                        // updates in the loop.
                        readAt = null;
                        completedAt = null;
                        updatedAt = null;

                        if (databaseCaseUpdate.getRead_at() != null) {
                            readAt = databaseCaseUpdate.getRead_at();
                        }
                        if (databaseCaseUpdate.getCompleted_at() != null) {
                            // updated_at is sent as the completion time; when the local update has
                            // no completed_at, both completed_at and updated_at are built from
                            // null.
                            completedAt = databaseCaseUpdate.getCompleted_at();
                            updatedAt = databaseCaseUpdate.getCompleted_at();
                        }

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("read_at",DateUtils.toISO8601UTC(readAt));
                        jsonObject.addProperty("rating",databaseCaseUpdate.getRating());
                        jsonObject.addProperty("completed_at",DateUtils.toISO8601UTC(completedAt));
                        jsonObject.addProperty("updated_at",DateUtils.toISO8601UTC(updatedAt));
                        jsonObject.addProperty("todo",databaseCaseUpdate.getTodo());
                        Call<ResponseBody> apiCall = api2.updateCaseUpdate(newCaseUpdateDto.id, jsonObject);
                        // The push is asynchronous and the loop does not wait for it; its outcome
                        // only reaches the log.
                        apiCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                boolean success = response.isSuccessful();

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("DESK DRAWER","Case updated failed!!!");
                            }
                        });
                    } else {
                        // perform your db inserts to save the data based on the server's structures
                        if (newCaseUpdateDto.documents != null) {
                            for (CaseUpdateDocumentDto documentDto : newCaseUpdateDto.documents) {
                                // The document row is inserted before its actions: its signatures
                                // and read confirmations reference it, and replacing it deletes
                                // the old ones (CASCADE), which are then written again below.
                                app.evrinor.incase.roommodel.Document document = new app.evrinor.incase.roommodel.Document(
                                        newCaseUpdateDto.id, documentDto.id, documentDto.filename, documentDto.created_at, documentDto.updated_at, documentDto.read_at);
                                Log.d(TAG, "saveCase: doc" + document.getFilename());
                                db.documentDao().insert(document);
                                // Every action list is optional; each is checked for null before
                                // its rows are written under the current document id.
                                if (documentDto.actions != null) {
                                    // Options are written only when the list is non-empty, each
                                    // keyed by its server id and tied to this document.
                                    if (documentDto.actions.options != null
                                            && documentDto.actions.options.size() > 0) {
                                        for (CaseUpdateDocumentOptionsDto optionDto : documentDto.actions.options) {
                                            DocumentOption option = new DocumentOption();
                                            option.setDocumentId(documentDto.id);
                                            option.setName(optionDto.file);
                                            option.setName(optionDto.name);
                                            option.setDocumentId(documentDto.id);
                                            option.setId(optionDto.id);
                                            db.documentDao().insert(option);
                                        }
                                    }

                                    if (documentDto.actions.witnesses != null) {
                                        for (CaseUpdateDocumentWitnessesDto witnessDto : documentDto.actions.witnesses) {
                                            Witness witness = null;

                                            // The address object is always created, so a witness
                                            // without an address is stored with an empty address
                                            // serialised as JSON, never a null string.
                                            CaseUpdateDocumentWitnessesAddressDto witnessAddressDto = new CaseUpdateDocumentWitnessesAddressDto();
                                            if (witnessDto.address != null) {
                                                witnessAddressDto.town = witnessDto.address.town;
                                                witnessAddressDto.postcode = witnessDto.address.postcode;
                                                witnessAddressDto.street_name = witnessDto.address.street_name;
                                                witnessAddressDto.house_number = witnessDto.address.house_number;
                                            }

                                            String address = new Gson().toJson(witnessAddressDto);
                                            // Three fields are left null here and only the
                                            // address, tag, ids and signing time come from the
                                            // server; the update id ties the witness to this
                                            // update.
                                            witness = new Witness(witnessDto.id,
                                                    null,
                                                    null,
                                                    null,
                                                    address,
                                                    witnessDto.tag,
                                                    witnessDto.document_id,
                                                    newCaseUpdateDto.id,
                                                    witnessDto.user_id,
                                                    witnessDto.signature_id, witnessDto.signed_at);

                                            db.witnessDao().insert(witness);

                                        }
                                    }

                                    // A read confirmation keeps the model's default name unless
                                    // the server sends a non-empty one.
                                    if (documentDto.actions.read_confirmations != null) {
                                        for (CaseUpdateReadConfirmationRequestDto readConfirmationDto : documentDto.actions.read_confirmations) {
                                            DocumentReadConfirmation readConfirmation = new DocumentReadConfirmation();
                                            if (readConfirmationDto.name != null && !readConfirmationDto.name.isEmpty()) {
                                                readConfirmation.setName(readConfirmationDto.name);
                                            }

                                            readConfirmation.setId(readConfirmationDto.id);
                                            readConfirmation.setDocumentId(documentDto.id);
                                            readConfirmation.setConfirmedReadAt(readConfirmationDto.confirmed_read_at);
                                            readConfirmation.setPartyName(readConfirmationDto.party_name);
                                            db.documentDao().insert(readConfirmation);
                                        }
                                    }

                                    // Signatures are saved through the signatories DAO and also
                                    // carry the update id, so they can be found per update as well
                                    // as per document.
                                    if (documentDto.actions.signatures != null) {
                                        if (documentDto.actions.signatures.size() > 0) {
                                            for (CaseUpdateDocumentSignatureDto signatureDto : documentDto.actions.signatures) {

                                                DocumentSignature signature = new DocumentSignature();
                                                if (signatureDto.name != null && !signatureDto.name.isEmpty()) {
                                                    signature.setName(signatureDto.name);
                                                }
                                                signature.setDocumentId(documentDto.id);
                                                signature.setId(signatureDto.id);
                                                signature.setSigned_at(signatureDto.signed_at);
                                                signature.setUpdateId(newCaseUpdateDto.id);
                                                signature.setWitness(signatureDto.witness);
                                                signature.setUser_id(signatureDto.user_id);

                                                db.signatoriesDao().save(signature);

                                            }
                                        }
                                    }
                                    // Only the id, document id and name of each date action are
                                    // stored.
                                    if (documentDto.actions.dates != null) {
                                        if (documentDto.actions.dates.size() > 0) {
                                            for (CaseUpdateDocumentDatesDto datesDto : documentDto.actions.dates) {
                                                DocumentDates documentDates = new DocumentDates();
                                                documentDates.setId(datesDto.id);
                                                documentDates.setDocumentId(documentDto.id);
                                                documentDates.setName(datesDto.name);

                                                db.documentDao().insertDates(documentDates);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Video calls are stored only on the branch where the server's update is
                        // taken, each tied to this update's id.
                        if (newCaseUpdateDto.videocalls != null) {
                            for (VideoCallDto videoCallDto : newCaseUpdateDto.videocalls) {
                                VideoCall videoCall = new VideoCall();
                                videoCall.setId(videoCallDto.getId());
                                videoCall.setSession_id(videoCallDto.getSession_id());
                                videoCall.setDate(videoCallDto.getDate());
                                videoCall.setStart_time(videoCallDto.getStart_time());
                                videoCall.setEnd_time(videoCallDto.getEnd_time());
                                videoCall.setUpdate_id(newCaseUpdateDto.id);
                                // The explicit null branch keeps a missing value as null, where
                                // String.valueOf on a null object would give the text "null".
                                if (videoCallDto.getCall_active() != null) {
                                    videoCall.setCall_active(String.valueOf(videoCallDto.getCall_active()));
                                } else {
                                    videoCall.setCall_active(null);
                                }
                                videoCall.setUpdated_at(videoCallDto.getUpdated_at());
                                videoCall.setCreated_at(videoCallDto.getCreated_at());
                                db.videoCallDao().insert(videoCall);
                            }
                        }
                    }

                    // Questionnaires are handled for every update, outside the newer-local-copy
                    // check, so each questionnaire is compared on its own updated_at.
                    if (newCaseUpdateDto.questionnaires != null) {
                        for (CaseUpdateQuestionnairesDto questionnairesDto : newCaseUpdateDto.questionnaires) {

                            // The local questionnaire is read on another thread and this thread
                            // waits for it to finish before quest is read below.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                quest = db.questionnairesDao()
                                        .getSyncQuestionnaire(questionnairesDto.getId());
                            });
                            executor.shutdown();
                            try {
                                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                            } catch (InterruptedException ignored) {
                            }
                            JSONObject questionnaire = null;
                            // Pushes when a local questionnaire exists and is newer; otherwise,
                            // including when no local row exists, the server's questionnaire,
                            // questions and signatures are written.
                            if (quest!=null && quest.getUpdated_at().after(questionnairesDto.getUpdated_at())) {
                                String jsonString = "";
                                if (quest!=null) {
                                    jsonString = quest.getValue();
                                }

                                // A local row with a null or blank value has nothing to push; on
                                // this branch nothing is inserted either, so the local row stays
                                // unchanged.
                                if (jsonString == null || jsonString.trim().isEmpty()) {

                                } else {
                                    try {
                                        questionnaire = new JSONObject(jsonString);

                                    } catch (JSONException e) {
                                        Timber.e(e);
                                    }

                                    if (questionnaire != null) {
                                    // The org.json object is re-parsed into a Gson JsonObject
                                    // because the API call takes that type.
                                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(questionnaire.toString());
                                    // updated_at is the local questionnaire's, the newer one.
                                    jsonObject.addProperty("updated_at",DateUtils.toISO8601UTC(quest.getUpdated_at()));
                                    // The token is read from preferences again here, with its own
                                    // default string, instead of reusing the captured one.
                                    Call<ResponseBody> caller = IncaseApiClient.getAuthorizedInstance(context.getSharedPreferences(
                                                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                                                    .getString("LOGIN_TOKEN", "DEFAULT!!!"), false).getQuestionnnaireApi()
                                            .updateQuestion(questionnairesDto.getId(), jsonObject);
                                    caller.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // Only the log records the result; the local
                                            // questionnaire is left as is, so a failed upload is
                                            // tried again on the next refresh while it is still
                                            // newer.
                                            if (response.isSuccessful()){
                                                Log.d(TAG, "Questionnaire successfully uploaded");
                                            }else {
                                                Log.d(TAG, "Fail to upload Questionnaire");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            Log.d(TAG, "Questionnaire upload connection failed");
                                        }
                                    });
                                    }
                                }

                            } else {
                                // Built from the server's fields, including its updated_at, which
                                // later syncs compare against.
                                Questionnaires ques = new Questionnaires(questionnairesDto.getId(),
                                        questionnairesDto.getName(),
                                        questionnairesDto.getQuestionnaire_id(),
                                        questionnairesDto.getUpdate_id(),
                                        questionnairesDto.getSignatures(),
                                        questionnairesDto.getRequired_signatures(),
                                        questionnairesDto.getCompleted_at(),
                                        questionnairesDto.getCreated_at(),
                                        questionnairesDto.getUpdated_at());

                                db.questionnairesDao().insert(ques);


                                if (questionnairesDto.getQuestions() != null) {
                                    for (QuestionValue questionDto : questionnairesDto.getQuestions()) {
                                        // A null entry stops the loop, so questions after it are
                                        // not stored; for [q1, null, q3] only q1 is inserted.
                                        if (questionDto == null) {
                                            break;
                                        } else {
                                            // Each question carries its questionnaire's id,
                                            // template id, update id and name, so it can be listed
                                            // by questionnaire without a join.
                                            Question question = new Question(questionDto.getId(),
                                                    questionDto.getName(),
                                                    questionDto.getTags(),
                                                    questionDto.getType(),
                                                    questionDto.getJsonValue(),
                                                    questionDto.getQuestion(),
                                                    questionnairesDto.getId(),
                                                    questionnairesDto.getQuestionnaire_id(),
                                                    questionnairesDto.getUpdate_id(),
                                                    questionnairesDto.getName(),
                                                    questionDto.isRequired(),
                                                    questionDto.getInformation(),
                                                    questionDto.isRule(),
                                                    questionDto.isEnabled(),
                                                    questionDto.getSkipTo(),
                                                    questionDto.getSkipToYes(),
                                                    questionDto.getSkipToNo());

                                            db.questionsDao().insert(question);
                                        }
                                    }
                                }
                                // Questionnaire signatures are written only for a non-empty list,
                                // each tied to this questionnaire id.
                                if (questionnairesDto.getQuestionnaire_signatures() != null
                                        && !questionnairesDto.getQuestionnaire_signatures().isEmpty()) {

                                    for (QuestionnaireSignaturesDto signaturesDto : questionnairesDto.getQuestionnaire_signatures()) {
                                        QuestionnaireSignature signature = new QuestionnaireSignature();
                                        signature.setId(signaturesDto.getId());
                                        signature.setPath(signaturesDto.getPath());
                                        signature.setName(signaturesDto.getName());
                                        signature.setFilename(signaturesDto.getFilename());
                                        signature.setUser_id(signaturesDto.getUserId());
                                        signature.setSigned(signaturesDto.isSigned());
                                        signature.setQuestionnaire_id(questionnairesDto.getId());
                                        db.questionnairesDao().insertQuestionnaireSignature(signature);
                                    }

                                }
                            }
                            // Attachments are written on both branches; as with questions, a null
                            // entry stops the loop and drops the entries after it.
                            if (questionnairesDto.getAttachments() != null) {
                                for (QuestionnaireAttachmentsDto attachmentsDto : questionnairesDto.getAttachments()) {
                                    if (attachmentsDto == null) {
                                        break;
                                    } else {
                                        // The last constructor argument is left null; everything
                                        // else comes from the server DTO.
                                        QuestionnaireAttachments attachments = new QuestionnaireAttachments(
                                                attachmentsDto.getId(),
                                                attachmentsDto.getPath(),
                                                attachmentsDto.getFilename(),
                                                attachmentsDto.getQuestion_id(),
                                                attachmentsDto.getQuestionnaire_id(),
                                                attachmentsDto.getCreated_at(),
                                                attachmentsDto.getUpdated_at(), null
                                        );
                                        db.questionnairesDao().insertAttachment(attachments);
                                    }

                                }
                            }
                        }

                    }
                    // The update row is rewritten with the server's values unless the local copy
                    // is newer and was pushed above. That local row is kept, so a failed push is
                    // sent again on the next refresh.
                    CaseUpdate caseUpdate = new CaseUpdate(newCaseUpdateDto.id,
                            newCaseUpdateDto.type,
                            newCaseUpdateDto.title,
                            newCaseUpdateDto.summary,
                            newCaseUpdateDto.rating,
                            newCaseUpdateDto.todo,
                            newCaseUpdateDto.read_at,
                            newCaseUpdateDto.completed_at,
                            newCaseUpdateDto.created_at,
                            newCaseUpdateDto.updated_at,
                            incaseCase.getId(),
                            newCaseUpdateDto.sender_name);

                    // Skipping the insert is what keeps the newer local row, together with its
                    // pending changes.
                    if (!localCopyIsNewer) {
                        db.updateDao().insert(caseUpdate);
                    }
                }
            }
        });

        // Waits with no practical limit, since Long.MAX_VALUE nanoseconds is about 292 years; an
        // interrupt ends the wait early while the sync may still be running.
        serialExecutor.shutdown();
        try {
            serialExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
        // Null is allowed for callers that show no progress dialog; the dismiss comes only after
        // the wait.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * True when at least one read confirmation row is stored for the document's id.
     */
    private boolean haveAlreadyStoredReadConfirmation(
            CaseUpdateDocumentDto documentDto) {
        return db.documentDao().countReadConfirmationsFor(documentDto.id) > 0;
    }

    /**
     * True when at least one option row is stored for the document's id.
     */
    private boolean haveAlreadyStoredOptions(
            CaseUpdateDocumentDto documentDto) {
        return db.documentDao().countOptionsFor(documentDto.id) > 0;
    }

    /**
     * Builds, but does not execute, the request for a user's cases; a userId of -1 means the int
     * USER_ID preference is used instead, itself -1 when unset.
     */
    public Call<UserCaseDto> getAllCasesForUser(long userId) {

        String token = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

        if (userId == -1) {
            userId = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .getInt("USER_ID", -1);
        }

        // The organisation identifier constant is sent with every request so the server can scope
        // the cases it returns.
        return IncaseApiClient.getAuthorizedInstance(token, true)
                .getUsersApi().getCases(userId,OrgIdentifier.ORG_IDENTIFIER);

    }

    /**
     * Builds, but does not execute, the request for the selected case; the token and case id are
     * read at call time, so a later selection change affects only later calls.
     */
    public Call<UpdateCaseDto> getDataForCase() {
        String token = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
        long caseId = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0L);

        return IncaseApiClient.getAuthorizedInstance(token, false)
                .getUsersApi().getDataForCase(caseId);
    }

    public LiveData<List<Case>> getAllCases() {
        return db.caseDao().getAllCases();
    }

    public LiveData<Witness> getWitnessBySignatoryId(long documentId, String signatoryId) {
        return db.witnessDao().getWitnessByDocumentIdAndSignatoryId(documentId, signatoryId);
    }

    /**
     * Syncs the user's case list. It fetches the cases, stores the user's name, collects local
     * cases the server no longer returns, saves each server case and its organisation, then
     * deletes the collected ones; the caller blocks until this ends.
     */
    public void refreshCasesForUser(Dialog dialog) {
        String token = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

        CaseUpdatesApi api = IncaseApiClient.getAuthorizedInstance(token, false).getCaseUpdatesApi();
        ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LoginCredentials loginCredentials = db.loginCredentialsDao().getLoginCredentialsSync();
                if (loginCredentials != null) {
                    // The local list is read before saving, so cases inserted during this run can
                    // never be chosen for deletion.
                    List<Case> localCaseList = db.caseDao().getAllCasesSync();
                    List<Case> caseDeletionList = new ArrayList<>();
                    // Passes the stored credentials id; only if that id is -1 does the preferences
                    // fallback in getAllCasesForUser apply.
                    Call<UserCaseDto> call = getAllCasesForUser(loginCredentials.id);
                    UserCaseDto userCaseDto = null;
                    try {
                        Response<UserCaseDto> resp = call.execute();
                        // A non-2xx response gives a null body, the same as an IOException, and
                        // then nothing is saved or deleted.
                        userCaseDto = resp.body();
                    } catch (IOException e) {
                        Timber.e(e);
                    }

                    // Deletion is decided only once the server has answered, so a failed request
                    // never removes local cases.
                    if (userCaseDto != null) {
                        SharedPreferences.Editor editor =context.getSharedPreferences(
                                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                        editor.putString("USER_NAME", userCaseDto.getName());
                        editor.apply();

                        // Example: local cases {1, 2, 3} and server cases {2, 3, 4} give a
                        // deletion list of {1}; 2 and 3 are written again and 4 is added.
                        for (Case localSideCase : localCaseList) {
                            if (!(containsCase(userCaseDto.getCases(), localSideCase.getId()))) {
                                //set all local data which is associated with this case for deletion (by Case id)
                                caseDeletionList.add(localSideCase);
                            }
                        }

                        for (CaseDto caseDto : userCaseDto.getCases()) {
                            // Each case is saved in its own try, so one bad case is logged and the
                            // rest still get saved.
                            try {
                                UpdateCaseDto updateCaseDto= new UpdateCaseDto();
                                updateCaseDto.setId(caseDto.id);
                                updateCaseDto.setTitle(caseDto.title);
                                updateCaseDto.setSubject(caseDto.subject);
                                updateCaseDto.setCompany(caseDto.company);
                                // Updates are left null because this saveCase reads only case and
                                // organisation fields; refreshCaseDataForUser fills in the
                                // updates.
                                updateCaseDto.setUpdates(null);
                                updateCaseDto.setCase_type(caseDto.case_type);
                                updateCaseDto.setSolicitor(caseDto.solicitor);
                                updateCaseDto.setOrganisation(caseDto.organisation);
                                updateCaseDto.setOutstandingUpdates(caseDto.outstanding_updates);
                                saveCase(updateCaseDto);
                            } catch (Exception e) {
                                Log.e(TAG, "refreshCaseDataForUser:run: ", e);
                            }
                        }
                    }

                    // Each case's updates are removed before the case row itself.
                    if (caseDeletionList.size() > 0) {
                        for (Case c : caseDeletionList) {
                            db.updateDao().deleteAllUpdatesForCase(c.getId());
                            db.caseDao().delete(c);
                        }
                    }
                }
            }

            // Linear scan by id; returns false for an empty server list, so every local case is
            // then marked for deletion.
            private boolean containsCase(
                    List<CaseDto> cases, long id) {
                for (CaseDto caseDto : cases) {
                    if (caseDto.id == id) {
                        return true;
                    }
                }
                return false;
            }

            // Writes the organisation and then the case row for one server case, without removing
            // any existing rows.
            private void saveCase(UpdateCaseDto updateCaseDto) {
                // we don't clear any existing data
                Organisation organisation = new Organisation();
                // When the server sends no organisation, a default-constructed Organisation is
                // still passed to insert below.
                if (updateCaseDto.organisation != null) {
                    organisation.setId(updateCaseDto.organisation.getId());
                    organisation.setDefault_type(updateCaseDto.organisation.getDefault_type());
                    organisation.setName(updateCaseDto.organisation.getName());
                    organisation.setTelephone(updateCaseDto.organisation.getTelephone());
                    organisation.setLongitude(updateCaseDto.organisation.getLongitude());
                    organisation.setLatitude(updateCaseDto.organisation.getLatitude());

                    organisation.setCaseId(updateCaseDto.id);
                    // Missing features store 0; refreshCaseDataForUser later copies the
                    // signature_name of the organisation row it finds into the
                    // HAS_ORG_QUESTIONNAIRE_NAMES preference.
                    if (updateCaseDto.organisation.getFeatures() != null) {
                        organisation.setSignature_name(updateCaseDto.organisation.getFeatures().getSignature_name());
                    } else {
                        organisation.setSignature_name(0);
                    }
                }

                db.caseDao().insert(organisation);

                // The outstanding update count stored here comes from the case list endpoint and
                // is written again by refreshCaseDataForUser from the full case data.
                Case incaseCase = new Case(updateCaseDto.id, updateCaseDto.title, updateCaseDto.subject, updateCaseDto.case_type, updateCaseDto.solicitor, updateCaseDto.outstandingUpdates);
                db.caseDao().insert(incaseCase);
            }
        });

        // Blocks the caller until the task ends, as in refreshCaseDataForUser, so the dialog
        // closes only after the case list has been saved.
        serialExecutor.shutdown();
        try {
            serialExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }




}
