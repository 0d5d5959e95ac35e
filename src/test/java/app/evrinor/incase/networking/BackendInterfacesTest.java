/*
 * Drives each of the app's Retrofit interfaces through IncaseApiClient against a local HTTP
 * backend, which is started once per class from a seed file. Each test checks either the replies
 * or what the backend stored, usually by fetching case 1 again. The backend writes its outgoing
 * mails to a temp log, and lastInLog scans that log for the codes and links the tests need. Before
 * every test, the backend's address goes into the preferences the app reads, ApiUtils reloads
 * them, and a fresh login yields an authorized client. All tests share one backend, so data
 * written by one test is still there in later ones.
 */
package app.evrinor.incase.networking;

import android.app.Application;
import android.content.Context;

import app.evrinor.incase.apimodel.Device.DeviceDto;
import app.evrinor.incase.apimodel.IdCheck.ApplicantData;
import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;
import app.evrinor.incase.apimodel.Login.LoginCredentialsDto;
import app.evrinor.incase.apimodel.Messaging.MessagingDto;
import app.evrinor.incase.apimodel.Processes.ProcessDto;
import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.apimodel.Updates.UpdateCaseDto;
import app.evrinor.incase.apimodel.Users.UserCaseDto;
import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.passportreader.model.PassportDataModel;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.witness.WitnessDetails;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One request (or a few) of each Retrofit interface, sent through the app's own IncaseApiClient to
 * the backend stand-in (stubs/backend), which the app reaches through its environment setting.
 * Each test reads back what the stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendInterfacesTest {

    /**
     * One instance serves the whole class. It is started in startBackend and stopped in
     * stopBackend.
     */
    private static Backend backend;
    /**
     * Receives the mail text that the backend would otherwise send, and lastInLog reads it.
     */
    private static File log;
    /**
     * Every image upload sends these same bytes, so a download can be compared with them byte for
     * byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    /**
     * Rebuilt before each test with a token from a fresh login.
     */
    private IncaseApiClient client;

    @BeforeClass
    public static void startBackend() throws IOException {
        // deleteOnExit removes the log once the JVM ends.
        log = File.createTempFile("backend-test", ".log");
        log.deleteOnExit();
        // The address to use is read back later from url() rather than built from the port
        // argument.
        backend = Backend.start(0, new File("stubs/backend/seed.json"), log);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Stores the stand-in's address as EnvironmentSwitcherActivity does, then logs in as Alice. */
    @Before
    public void pointAppAtBackend() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before
        // setEnvironmentSwitcherValues reads it.
        app.getSharedPreferences(ApiUtils.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(ApiUtils.KEY_API_BASE_URL, backend.url()).commit();
        ApiUtils.setEnvironmentSwitcherValues(app);
        // Checks that the preference really reached NetworkConfiguration's static base URL before
        // any request is sent.
        assertEquals(backend.url(), NetworkConfiguration.INCASE_API_BASEURL);
        // Logging in again here gives each test its own token.
        client = IncaseApiClient.getAuthorizedInstance(login("alice@example.com", "Password1").token, true);
    }

    /**
     * Logs in through the anonymous client and fails the test on any status other than 200, so
     * callers can use the body's token and id directly.
     */
    private static LoginCredentialsDto login(String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        Response<LoginCredentialsDto> r = IncaseApiClient.getAnonymousInstance(false).getUsersApi().login(body).execute();
        assertEquals(200, r.code());
        return r.body();
    }

    /** The last code or link the stand-in wrote to its log instead of mailing it. */
    private static String lastInLog(String regex) throws IOException {
        // Rereads the whole log on every call and keeps the last match's first group, so the
        // newest code or link for a pattern wins over any from earlier tests.
        Matcher m = Pattern.compile(regex).matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        String found = null;
        while (m.find()) found = m.group(1);
        // Fails the test when nothing matched, instead of handing back null.
        assertNotNull("not in the log: " + regex, found);
        return found;
    }

    /**
     * part is the form field name, such as signature or file[], and name is the file name; the
     * body is always the same bytes, typed image/png.
     */
    private static MultipartBody.Part png(String part, String name) {
        return MultipartBody.Part.createFormData(part, name, RequestBody.create(PNG, MediaType.parse("image/png")));
    }

    /**
     * A one-property object; tests add more properties to it when a request needs them.
     */
    private static JsonObject json(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /**
     * Fails unless case 1 loads with status 200. Most write tests check their effect through this
     * fetch.
     */
    private UpdateCaseDto case1() throws IOException {
        Response<UpdateCaseDto> r = client.getCaseUpdatesApi().getCase(1).execute();
        assertEquals(200, r.code());
        return r.body();
    }

    /**
     * Fetches case 1 afresh on each call and scans every update for the questionnaire with this
     * id, returning null when none matches.
     */
    private CaseUpdateQuestionnairesDto questionnaire(long id) throws IOException {
        for (CaseUpdateDto u : case1().updates) {
            for (CaseUpdateQuestionnairesDto q : u.questionnaires) if (q.getId() == id) return q;
        }
        return null;
    }

    @Test
    public void usersApi() throws IOException {
        UsersApi anonymous = IncaseApiClient.getAnonymousInstance(false).getUsersApi();
        // A known email yields the user's id, while an unknown one yields 404.
        assertEquals(1, anonymous.checkEmail(json("email", "alice@example.com"), "").execute().body().getId());
        assertEquals(404, anonymous.checkEmail(json("email", "nobody@example.com"), "").execute().code());
        // Carol has no password yet: 401, and the set-password link goes to the log.
        assertEquals(401, anonymous.checkEmail(json("email", "carol@example.com"), "").execute().code());
        // Takes the token from the logged set-password link; \w+ stops at the ampersand before the
        // email.
        String token = lastInLog("set-password\\?token=(\\w+)&email=carol@example.com");
        // A valid token is echoed back under the token key.
        assertEquals(token, anonymous.verifyToken(token).execute().body().get("token").getAsString());
        JsonObject set = json("token", token);
        set.addProperty("email", "carol@example.com");
        set.addProperty("password", "Carol2026");
        set.addProperty("password_confirmation", "Carol2027");
        // A confirmation that differs from the password is refused with 422.
        assertEquals(422, anonymous.setPassword(set).execute().code());
        set.addProperty("password_confirmation", "Carol2026");
        // With the confirmation matching, the same token still sets the password, and the login
        // that follows succeeds with user id 3.
        assertEquals(200, anonymous.setPassword(set).execute().code());
        LoginCredentialsDto carol = login("carol@example.com", "Carol2026");
        assertEquals(3, carol.id);

        // A client built on the new user's token sees that user's single case. Case 1 gives 404
        // for this user, while case 2 returns its two updates.
        UsersApi users = IncaseApiClient.getAuthorizedInstance(carol.token, true).getUsersApi();
        UserCaseDto cases = users.getCases(3, "").execute().body();
        assertEquals("Carol New", cases.getName());
        assertEquals(1, cases.getCases().size());
        assertEquals("Sale of 3 Mill Lane", cases.getCases().get(0).title);
        assertEquals("Northgate Conveyancing", cases.getCases().get(0).organisation.getName());
        assertEquals(404, users.getDataForCase(1).execute().code());
        assertEquals(2, users.getDataForCase(2).execute().body().updates.size());
    }

    @Test
    public void caseUpdatesApi() throws IOException {
        // A client built from a made-up token is refused with 401.
        assertEquals(401, new IncaseApiClient("not-a-token").getCaseUpdatesApi().getCase(1).execute().code());
        // Read time, rating and updated_at all go to update 101 in one request body.
        JsonObject body = json("read_at", "2026-12-14T08:00:00.000Z");
        body.addProperty("rating", 4);
        body.addProperty("updated_at", "2026-12-14T08:00:00.000Z");
        assertTrue(client.getCaseUpdatesApi().updateCaseUpdate(101, body).execute().isSuccessful());
        // The test returns as soon as update 101 is found and checked, so reaching the throw below
        // means case 1 no longer lists it.
        for (CaseUpdateDto u : case1().updates) {
            if (u.id == 101) {
                assertEquals(4f, u.rating, 0f);
                assertNotNull(u.read_at);
                return;
            }
        }
        throw new AssertionError("update 101 is missing");
    }

    @Test
    public void documentsApi() throws IOException {
        DocumentsApi api = client.getDocumentsApi();
        // Document 201 comes back as a file beginning with the PDF header, while document 202
        // answers 204 with no body.
        ResponseBody pdf = api.getDocument(201).execute().body();
        assertTrue(pdf.string().startsWith("%PDF"));
        assertEquals(204, api.getDocument(202).execute().code());
        // The same timestamp part fills both time arguments of sign.
        RequestBody now = ApiUtils.createPartFromString("2026-12-14T08:10:00.000Z");
        // Signs document 201 of update 102 with the image and the ids of a read confirmation, an
        // option, a signature and a date field. Retrofit leaves the two null parts out of the
        // request.
        Response<ResponseBody> signed = api.sign(png("signature", "signature.png"), 201, 102, null, null,
                ApiUtils.createPartFromString("rc-201-a"), now, now, ApiUtils.createPartFromString("Europe/London"),
                ApiUtils.createPartFromString("opt-201-1"), ApiUtils.createPartFromString("sig-201-a"),
                ApiUtils.createPartFromString("date-201-a")).execute();
        assertEquals(200, signed.code());
        for (CaseUpdateDto u : case1().updates) {
            if (u.id == 102) {
                // Only the first signature on the document gets a signed time, the second stays
                // null, and the read confirmation is recorded as well.
                assertNotNull(u.documents.get(0).actions.signatures.get(0).signed_at);
                assertNull(u.documents.get(0).actions.signatures.get(1).signed_at);
                assertNotNull(u.documents.get(0).actions.read_confirmations.get(0).confirmed_read_at);
            }
        }
    }

    @Test
    public void attachmentsApi() throws IOException {
        AttachmentsApi api = client.getAttachmentsApi();
        // Uploads one file for question q301-23 of questionnaire 301. The reply is a JSON array
        // with one entry per file.
        JsonArray added = api.uploadAttachments(Collections.singletonList(png("file[]", "meter.png")),
                ApiUtils.createPartFromString("q301-23"), 301).execute().body();
        long id = added.get(0).getAsJsonObject().get("id").getAsLong();
        // The returned path is an absolute URL on the backend's own address.
        assertTrue(added.get(0).getAsJsonObject().get("path").getAsString().startsWith(backend.url()));
        assertArrayEquals(PNG, api.getAttachment(id).execute().body().bytes());
        // Questionnaire 301 now lists two attachments: the new one and one that was already there.
        assertEquals(2, questionnaire(301).getAttachments().size());
        assertTrue(api.deleteAttachment(id).execute().isSuccessful());
        // Once deleted, the same id gives 404.
        assertEquals(404, api.getAttachment(id).execute().code());
    }

    @Test
    public void messageApi() throws IOException {
        MessageApi api = client.getMessagingApi();
        // Sends a message with one image, an empty first text part and the message text to case 1.
        // The reply carries the new id and its created_at.
        JsonObject sent = api.uploadMessage(Collections.singletonList(png("file[]", "boundary.png")),
                ApiUtils.createPartFromString(""), ApiUtils.createPartFromString("Here is the photo you asked for"), 1,
                ApiUtils.createPartFromString("2026-12-14T08:20:00.000Z")).execute().body();
        long id = sent.get("id").getAsLong();
        // The server's own created_at string is reused as the read time.
        assertTrue(api.updateMessage(id, json("read_at", sent.get("created_at").getAsString())).execute().isSuccessful());
        // The window starts one second before creation, so the new message falls inside it.
        Date since = new Date(DateUtils.fromISO8601UTC(sent.get("created_at").getAsString()).getTime() - 1000);
        List<MessagingDto> messages = api.getMessages(1, since).execute().body();
        // Takes the last message returned to be the new one, which relies on the list coming back
        // oldest first.
        MessagingDto mine = messages.get(messages.size() - 1);
        assertEquals(id, mine.getId());
        assertEquals("Here is the photo you asked for", mine.getMessage());
        assertNotNull(mine.getRead_at());
        assertEquals("image", mine.getAttachments().get(0).getType());
        assertArrayEquals(PNG, api.getAttachment(mine.getAttachments().get(0).getId()).execute().body().bytes());
        // Without a since date, all three of case 1's messages come back, the new one included.
        assertEquals(3, api.getMessages(1, null).execute().body().size());
    }

    @Test
    public void questionnaireApi() throws IOException {
        QuestionnaireApi api = client.getQuestionnnaireApi();
        CaseUpdateQuestionnairesDto q = questionnaire(301);
        JsonArray questions = new JsonArray();
        // Every question is rebuilt from its stored JSON, and only q301-13 gets a text value, so
        // the request sends the full list with just that answer changed.
        for (QuestionValue v : q.getQuestions()) {
            JsonObject question = JsonParser.parseString(v.getJsonValue()).getAsJsonObject();
            if (v.getId().equals("q301-13")) question.add("value", json("text", "A shed in the garden"));
            questions.add(question);
        }
        JsonObject body = json("name", q.getName());
        body.add("questions", questions);
        body.addProperty("updated_at", "2026-12-14T08:30:00.000Z");
        assertTrue(api.updateQuestion(301, body).execute().isSuccessful());
        q = questionnaire(301);
        // All 26 questions survive the update, and q301-13 now holds the new text.
        assertEquals(26, q.getQuestions().size());
        for (QuestionValue v : q.getQuestions()) {
            if (v.getId().equals("q301-13")) assertTrue(v.getJsonValue().contains("A shed in the garden"));
        }

        RequestBody at = ApiUtils.createPartFromString("2026-12-14T08:31:00.000Z");
        RequestBody zone = ApiUtils.createPartFromString("Europe/London");
        // The first signature, sent with part 3011, leaves one signature outstanding, so
        // completed_at is still JSON null.
        JsonObject first = api.signQuestionnaire(png("signature", "signature.png"), at, zone, ApiUtils.createPartFromString("3011"), 301).execute().body();
        assertEquals(1, first.get("signatures").getAsInt());
        assertTrue(first.get("completed_at").isJsonNull());
        JsonObject second = api.signQuestionnaire(png("signature", "signature.png"), at, zone, ApiUtils.createPartFromString("3012"), 301).execute().body();
        // "signatures" counts the signatures still to give (QuestionnaireActivityNew reads it so)
        assertEquals(0, second.get("signatures").getAsInt());
        // The second signature, sent with part 3012, brings the count to zero, and case 1 now
        // shows the questionnaire completed.
        assertNotNull(questionnaire(301).getCompleted_at());
    }

    @Test
    public void idCheckApi() throws IOException {
        IdCheckApi api = client.getIdCheckApi();
        // Creating an applicant for questionnaire 303 is refused with status 450, while
        // questionnaire 302 succeeds.
        assertEquals(450, api.createApplicant(303).execute().code());
        ApplicantDto applicant = api.createApplicant(302).execute().body();
        assertEquals(302, applicant.getQuestionnaire_id());
        // Loading the token again yields a different one from creation, and getApplicantData later
        // reports this newer token.
        String refreshed = api.loadApplicantToken(applicant.getId()).execute().body().getToken();
        assertNotEquals(applicant.getToken(), refreshed);
        Map<String, RequestBody> fields = new HashMap<>();
        fields.put("document_number", ApiUtils.createPartFromString("533380006"));
        // Sends one file plus a document_number field as a map of parts. The number then appears
        // on the applicant's first id document, typed as a passport.
        Response<PassportDataModel> passport = api.updateApplicantPassportData(png("file", "chip.png"), fields, applicant.getId()).execute();
        assertNotNull(passport.body().getPassport_details());
        ApplicantData data = api.getApplicantData(applicant.getId()).execute().body();
        assertEquals(refreshed, data.getToken());
        assertEquals("PASSPORT", data.getInfo().getIdDocs().get(0).getIdDocType());
        assertEquals("533380006", data.getInfo().getIdDocs().get(0).getNumber());
        // Source of funds is created against questionnaire 302 as well, and the reply carries that
        // id back.
        assertEquals(302, api.createSourceOfFunds(302, json("device", "mobile")).execute().body().getQuestionnaire_id());
    }

    @Test
    public void videoCallApi() throws IOException {
        VideoCallApi api = client.getVideoCallApi();
        // Call 401 is running, so joining returns its session id and a non-empty token.
        app.evrinor.incase.apimodel.videocall.VideoCallDto join = api.joinVideoCall(401).execute().body();
        assertEquals("session-401", join.getSession_id());
        assertFalse(join.getToken().isEmpty());
        // Call 402 has not started, so it gives 422 with an error object whose message says so.
        Response<app.evrinor.incase.apimodel.videocall.VideoCallDto> inactive = api.joinVideoCall(402).execute();
        assertEquals(422, inactive.code());
        assertTrue(JsonParser.parseString(inactive.errorBody().string()).getAsJsonObject()
                .getAsJsonObject("error").get("message").getAsString().contains("not started"));
        // An unknown call gives 404, and its error field is an array rather than the object the
        // 422 reply used.
        Response<app.evrinor.incase.apimodel.videocall.VideoCallDto> unknown = api.joinVideoCall(499).execute();
        assertEquals(404, unknown.code());
        assertTrue(JsonParser.parseString(unknown.errorBody().string()).getAsJsonObject().get("error").isJsonArray());
    }

    /**
     * Fills in witness wit-203-a for document 203 with a fixed address, phone and signature id.
     * Both witnessApi and otpApi call it, and the email from the latest call decides where the
     * witness code is mailed.
     */
    private void giveWitnessDetails(String name, String email) throws IOException {
        CaseUpdateDocumentWitnessesAddressDto address = new CaseUpdateDocumentWitnessesAddressDto();
        address.house_number = "4";
        address.street_name = "Oak Road";
        address.town = "Leeds";
        address.postcode = "LS1 1AA";
        WitnessDetails details = new WitnessDetails("wit-203-a", address, 203, 1, "sig-203-a", email, name, null, "07700900123");
        assertTrue(client.getWitnessApi().patchWitnessDetails("wit-203-a", details).execute().isSuccessful());
    }

    @Test
    public void witnessApi() throws IOException {
        giveWitnessDetails("Wendy Witness", "wendy@example.com");
        // Name, email, address and signature id read back exactly as they were sent.
        WitnessDetailsDto witness = client.getWitnessApi().getWitnessDetails("wit-203-a").execute().body();
        assertEquals("Wendy Witness", witness.getName());
        assertEquals("wendy@example.com", witness.getEmail());
        assertEquals("Oak Road", witness.getAddress().street_name);
        assertEquals("sig-203-a", witness.getSignature_id());
    }

    @Test
    public void otpApi() throws IOException {
        OTPApi api = client.getOTPApi();
        // Asks for a signing code for document 203, which the backend logs as six digits.
        assertTrue(api.sendDocumentCode(203).execute().isSuccessful());
        String code = lastInLog("signing 'TR1 transfer deed.pdf'\\): (\\d{6})");
        // The code sent here always differs from the real one (111111 when the real one happens to
        // be 000000), so it must be refused with 422 before the right code is accepted.
        assertEquals(422, api.verifyDocumentCode(203, json("code", code.equals("000000") ? "111111" : "000000")).execute().code());
        assertTrue(api.verifyDocumentCode(203, json("code", code)).execute().isSuccessful());

        // The witness's email has to be set first, because the witness code is mailed to that
        // address.
        giveWitnessDetails("Walter Witness", "walter@example.com");
        assertTrue(api.sendWitnessCode("wit-203-a").execute().isSuccessful());
        String witnessCode = lastInLog("MAIL to walter@example.com \\(one-time password for witnessing document 203\\): (\\d{6})");
        // Confirming with the logged code marks the witness as signed.
        assertTrue(api.confirmWitness("wit-203-a", json("code", witnessCode)).execute().isSuccessful());
        assertNotNull(client.getWitnessApi().getWitnessDetails("wit-203-a").execute().body().getSigned_at());
    }

    @Test
    public void devicesApi() throws IOException {
        DevicesApi api = client.getDevicesApi();
        // Registering returns the token as stored. Deleting it once succeeds, and a second delete
        // finds nothing and gives 404.
        assertEquals("fcm-device-1", api.sendDeviceToken(new DeviceDto("fcm", "fcm-device-1")).execute().body().getToken());
        assertTrue(api.deleteToken("fcm-device-1").execute().isSuccessful());
        assertEquals(404, api.deleteToken("fcm-device-1").execute().code());
    }

    @Test
    public void organisationApi() throws IOException {
        OrganisationApi api = client.getOrganisationApi();
        // Information for id 1 has its about-us text, while id 99 gives 404.
        assertTrue(api.getInformation(1).execute().body().getAbout_us().startsWith("Harbour & Finch"));
        assertEquals(404, api.getInformation(99).execute().code());
    }

    @Test
    public void caseProcessApi() throws IOException {
        CaseProcessApi api = client.getCaseProcessApi();
        // Marks step p701-s3 of process 701 as read. Case 1's process list then shows that exact
        // read_at string on the third step.
        assertTrue(api.patchProcessStep(701, "p701-s3", json("read_at", "2026-12-14T08:40:00.000Z")).execute().isSuccessful());
        List<ProcessDto> processes = api.getProcess(1).execute().body();
        // Case 1's processes come back in the order 701, then 702.
        assertEquals(Arrays.asList(701L, 702L), Arrays.asList(processes.get(0).getId(), processes.get(1).getId()));
        Step step = processes.get(0).getSteps().get(2);
        assertEquals("p701-s3", step.getId());
        assertEquals("2026-12-14T08:40:00.000Z", step.getRead_at());

        JsonObject body = json("name", "Mortgage and funds");
        // Process 702 goes back with a new name and its own steps, serialized by Gson, so only the
        // name changes and all five steps remain.
        body.add("steps", JsonParser.parseString(new com.google.gson.Gson().toJson(processes.get(1).getSteps())));
        body.addProperty("case_id", 1);
        assertTrue(api.updateProcess(702, body).execute().isSuccessful());
        ProcessDto mortgage = api.getProcess(1).execute().body().get(1);
        assertEquals("Mortgage and funds", mortgage.getName());
        assertEquals(5, mortgage.getSteps().size());
    }
}
