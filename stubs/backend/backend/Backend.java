package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's REST backend, which cannot be had here. It serves every path of the
 * Retrofit interfaces in app.evrinor.incase.networking on 127.0.0.1, from the data of one seed file
 * (seed.json, with the files it names in files/ beside it). Requests change that data in memory for
 * the rest of the run; the seed is never written back. Mails and text messages it would send
 * (set-password links, one-time codes) are written to its log instead, one line each, next to one
 * line per request.
 */
public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject db;
    private final File dir;
    private final PrintStream log;
    // login token -> user id; set-password token -> email; "kind/id" -> one-time code
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> resets = new HashMap<>();
    private final Map<String, String> links = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    // files sent to it, by "kind/id"
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    // "METHOD /path" of every request handled (for tests)
    private final List<String> handled = new ArrayList<>();
    private long nextId = 10000;
    private static final long ROUND_TRIP_MS = 50;

    public static Backend start(int port, File seed, File log) throws IOException {
        return new Backend(port, seed, log);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = new File(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        File log = new File(System.getProperty("java.io.tmpdir"), "incase-backend.log");
        Backend backend = start(port, seed, log);
        System.out.println(backend.url() + "  (log: " + log + ")");
    }

    private Backend(int port, File seed, File logFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        dir = seed.getAbsoluteFile().getParentFile();
        log = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            // a network's round trip, outside the data's lock: on a phone an answer does not come
            // back before the next frame
            try {
                Thread.sleep(ROUND_TRIP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handle(ex);
        });
        routes();
        for (JsonObject a : all(db, "attachments")) {
            if (a.has("question_id")) a.addProperty("path", questionnaireFileUrl(str(a, "id")));
        }
        server.start();
        log("backend stand-in listening on " + url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The data it keeps (the seed with the changes requests made), for tests to read. */
    public JsonObject data() {
        return db;
    }

    /** A stored item of a kind ("documents", "signatures", "witnesses", "updates", ...) by its id, as the requests left it (for tests). */
    public synchronized JsonObject item(String kind, String id) {
        return find(db, kind, id);
    }

    /** The one-time code last sent for "document/<id>/<user id>" or "witness/<id>", or null (for tests). */
    public synchronized String code(String key) {
        return codes.get(key);
    }

    /** The signature picture sent for a document's signature row, or null (for tests). */
    public synchronized byte[] signaturePicture(String signatureId) {
        return blobs.get("signature/" + signatureId);
    }

    /** The set-password link last mailed to this address, or null (for tests). */
    public synchronized String link(String email) {
        return links.get(email);
    }

    /** How many requests "METHOD /path" were handled (for tests). */
    public synchronized int requests(String methodAndPath) {
        int n = 0;
        for (String h : handled) if (h.equals(methodAndPath)) n++;
        return n;
    }

    /** The bytes sent for a message attachment (for tests). */
    public synchronized byte[] messageFile(long attachmentId) {
        return blobs.get("matt/" + attachmentId);
    }

    /** The push tokens the backend keeps for a user (for tests). */
    public synchronized List<String> deviceTokens(String email) {
        List<String> out = new ArrayList<>();
        for (JsonElement d : userByEmail(email).getAsJsonArray("devices")) out.add(str(d.getAsJsonObject(), "token"));
        return out;
    }

    public void stop() {
        server.stop(0);
        log.close();
    }

    // ---- routes of the Retrofit interfaces ----

    private void routes() {
        // UsersApi
        route("POST", "api/v1/users/login", false, this::login);
        route("POST", "api/v1/users/check-email", false, this::checkEmail);
        route("POST", "api/v1/users/verify", false, this::verifyUser);
        route("GET", "api/v1/users/verify-token", false, this::verifyToken);
        route("POST", "api/v1/users/set-password", false, this::setPassword);
        route("POST", "api/v1/users/change-password", true, this::changePassword);
        route("GET", "api/v1/users/{}/cases", true, this::cases);
        route("GET", "api/v1/cases/{}", true, this::caseData);
        // CaseUpdatesApi
        route("GET", "api/v1/cases/{}/updates", true, this::caseData);
        route("PATCH", "api/v1/updates/update/{}", true, r -> patch(r, "updates", "read_at", "rating", "completed_at", "updated_at", "todo"));
        // DevicesApi
        route("POST", "api/v1/devices", true, this::addDevice);
        route("DELETE", "api/v1/devices/{}", true, this::deleteDevice);
        // OrganisationApi
        route("GET", "api/v1/organisations/{}/information", true, this::information);
        // CaseProcessApi
        route("GET", "api/v1/cases/{}/processes", true, r -> caseOf(r, r.p[0]) == null ? gone() : caseOf(r, r.p[0]).get("processes"));
        route("PATCH", "api/v1/processes/{}", true, r -> patch(r, "processes", "name", "steps", "updated_at"));
        route("PATCH", "api/v1/processes/{}/steps/{}", true, this::patchStep);
        // DocumentsApi
        route("GET", "api/v1/documents/{}/download", true, this::document);
        route("POST", "api/v1/documents/sign", true, this::signDocument);
        // AttachmentsApi
        route("POST", "api/v1/attachments/questionnaire/create", true, this::uploadAttachments);
        route("GET", "api/v1/attachments/questionnaire/attachments/{}", true, r -> file(questionnaireAttachment(r.p[0]), "qatt"));
        route("DELETE", "api/v1/attachments/questionnaire/delete/{}", true, this::deleteAttachment);
        // MessageApi
        route("GET", "api/v1/messages/case/{}", true, this::messages);
        route("GET", "api/v1/attachments/{}", true, r -> file(messageAttachment(r.p[0]), "matt"));
        route("PATCH", "api/v1/messages/update/{}", true, r -> patch(r, "messages", "read_at", "updated_at"));
        route("POST", "api/v1/messages/create", true, this::sendMessage);
        // QuestionnaireApi
        route("POST", "api/v1/questionnaires/sign/{}", true, this::signQuestionnaire);
        route("PATCH", "api/v1/questionnaires/update/{}", true, this::updateQuestionnaire);
        // IdCheckApi
        route("PUT", "api/v1/questionnaires/{}/applicant/create", true, this::createApplicant);
        route("PUT", "api/v1/questionnaires/{}/sourceoffunds/create", true, this::createSourceOfFunds);
        route("POST", "api/v1/applicant/{}/update", true, this::passportData);
        route("GET", "api/v1/applicant/{}/token", true, this::applicantToken);
        route("GET", "api/v1/applicant/{}/data", true, this::applicantData);
        // the identity service (ApiUtils.KEY_SUMSUB_URL) and the source of funds provider's pages
        // (ApiUtils.KEY_DIRECT_ID_URL), which the app reaches at their own addresses
        route("GET", "idcheck/applicant", false, r -> review(applicantByToken(r), false));
        route("POST", "idcheck/applicant/submit", false, r -> review(applicantByToken(r), true));
        route("GET", "directid/", false, this::bankPage);
        route("GET", "directid/share", false, r -> bankDone(r, null));
        route("GET", "directid/cancel", false, r -> bankDone(r, "cancelled"));
        // VideoCallApi
        route("GET", "api/v1/videocall/{}/session/join", true, this::joinVideoCall);
        // WitnessApi
        route("GET", "api/v1/witness/details/{}", true, r -> orGone(find(db, "witnesses", r.p[0])));
        route("PATCH", "api/v1/witness/{}/update", true, r -> patch(r, "witnesses", "name", "email", "telephone_number", "address"));
        // OTPApi
        route("POST", "api/v1/otp/documents/{}/send", true, this::sendDocumentCode);
        route("POST", "api/v1/otp/documents/{}/verify", true, r -> checkCode(r, "document/" + r.p[0] + "/" + id(r.user), null));
        route("POST", "api/v1/otp/witness/{}/send", true, this::sendWitnessCode);
        route("POST", "api/v1/otp/witness/{}/confirm", true, r -> checkCode(r, "witness/" + r.p[0], find(db, "witnesses", r.p[0])));
    }

    // ---- users ----

    private Object login(Req r) {
        JsonObject u = userByEmail(str(r.json(), "email"));
        if (u == null || str(u, "password") == null || !str(u, "password").equals(str(r.json(), "password"))) {
            return error(401, "These credentials do not match our records.");
        }
        return session(u);
    }

    private Object checkEmail(Req r) {
        JsonObject u = userByEmail(str(r.json(), "email"));
        if (u == null) return error(404, "We could not find an account with that email address.");
        if (str(u, "password") == null) {
            if (!r.json().has("do_not_send_email") || !r.json().get("do_not_send_email").getAsBoolean()) mailLink(u, "verification");
            return error(401, "This account is not verified yet. We have sent you an email to set your password.");
        }
        return emailDto(u);
    }

    private Object verifyUser(Req r) {
        JsonObject u = userByEmail(str(r.json(), "email"));
        if (u == null) return error(404, "We could not find an account with that email address.");
        mailLink(u, "set-password");
        return emailDto(u);
    }

    private Object verifyToken(Req r) {
        String email = resets.get(r.q.get("token"));
        if (email == null) return error(404, "This link is not valid any more.");
        JsonObject o = new JsonObject();
        o.addProperty("token", r.q.get("token"));
        o.addProperty("email", email);
        return o;
    }

    private Object setPassword(Req r) {
        String email = resets.get(str(r.json(), "token"));
        if (email == null || !email.equalsIgnoreCase(str(r.json(), "email"))) {
            return error(500, "Verification failed: the link is not valid any more.");
        }
        Object invalid = checkNewPassword(r.json());
        if (invalid != null) return invalid;
        JsonObject u = userByEmail(email);
        u.addProperty("password", str(r.json(), "password"));
        resets.remove(str(r.json(), "token"));
        return session(u);
    }

    private Object changePassword(Req r) {
        if (!String.valueOf(str(r.user, "password")).equals(str(r.json(), "current_password"))) {
            return errors(422, "The current password is not correct.");
        }
        Object invalid = checkNewPassword(r.json());
        if (invalid != null) return invalid;
        r.user.addProperty("password", str(r.json(), "password"));
        JsonObject o = emailDto(r.user);
        o.add("name", r.user.get("name"));
        return o;
    }

    private Object checkNewPassword(JsonObject body) {
        String password = str(body, "password");
        if (password == null || password.length() < 8) return errors(422, "The password must be at least 8 characters.");
        if (!password.equals(str(body, "password_confirmation"))) return errors(422, "The password confirmation does not match.");
        return null;
    }

    private JsonObject session(JsonObject u) {
        String token = hex(40);
        sessions.put(token, id(u));
        JsonObject o = emailDto(u);
        o.addProperty("token", token);
        return o;
    }

    private JsonObject emailDto(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("email", u.get("email"));
        return o;
    }

    private void mailLink(JsonObject u, String kind) {
        String token = hex(32);
        resets.put(token, str(u, "email"));
        links.put(str(u, "email"), "https://incase.app/set-password?token=" + token + "&email=" + str(u, "email"));
        log("MAIL to " + str(u, "email") + " (" + kind + "): " + links.get(str(u, "email")));
    }

    private Object cases(Req r) {
        if (Long.parseLong(r.p[0]) != id(r.user)) return error(403, "You cannot see the cases of another user.");
        String org = r.q.get("identifier");
        JsonArray list = new JsonArray();
        for (JsonElement caseId : r.user.getAsJsonArray("case_ids")) {
            JsonObject dto = caseDto(find(db, "cases", caseId.getAsString()), false);
            if (dto != null && (org == null || org.trim().isEmpty() || org.equals(str(dto.getAsJsonObject("organisation"), "identifier")))) {
                list.add(dto);
            }
        }
        JsonObject o = emailDto(r.user);
        o.add("name", r.user.get("name"));
        o.add("cases", list);
        return o;
    }

    private Object caseData(Req r) {
        JsonObject c = caseOf(r, r.p[0]);
        return c == null ? gone() : caseDto(c, true);
    }

    private JsonObject caseDto(JsonObject c, boolean withUpdates) {
        if (c == null) return null;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "subject", "company", "case_type", "solicitor", "method", "created_at", "updated_at"}) {
            o.add(k, c.get(k));
        }
        o.add("organisation", find(db, "organisations", str(c, "organisation_id")));
        int outstanding = 0;
        for (JsonElement e : c.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("todo").getAsInt() == 1 && str(u, "completed_at") == null) outstanding++;
        }
        o.addProperty("outstanding_updates", outstanding);
        o.addProperty("outstandingUpdates", outstanding);
        if (withUpdates) o.add("updates", c.get("updates"));
        return o;
    }

    private Object addDevice(Req r) {
        JsonObject device = new JsonObject();
        device.add("connection", r.json().get("connection"));
        device.add("token", r.json().get("token"));
        JsonArray devices = r.user.getAsJsonArray("devices");
        if (!devices.contains(device)) devices.add(device);
        return device;
    }

    private Object deleteDevice(Req r) {
        for (Iterator<JsonElement> it = r.user.getAsJsonArray("devices").iterator(); it.hasNext(); ) {
            if (r.p[0].equals(str(it.next().getAsJsonObject(), "token"))) {
                it.remove();
                return new JsonObject();
            }
        }
        return error(404, "This device is not registered.");
    }

    private Object information(Req r) {
        for (JsonElement e : db.getAsJsonArray("information")) {
            if (r.p[0].equals(str(e.getAsJsonObject(), "organisation_id"))) return e;
        }
        return error(404, "This organisation has no information.");
    }

    // ---- processes, updates, messages ----

    private Object patchStep(Req r) {
        JsonObject p = find(db, "processes", r.p[0]);
        JsonObject step = p == null ? null : find(p, "steps", r.p[1]);
        if (step == null) return error(404, "This step does not exist.");
        copy(r.json(), step, "read_at", "stage", "comment");
        p.addProperty("updated_at", now());
        return step;
    }

    /** Copies the given fields of the body onto the entity; updated_at becomes now unless sent. */
    private Object patch(Req r, String kind, String... fields) {
        JsonObject o = find(db, kind, r.p[0]);
        if (o == null) return error(404, "This item does not exist.");
        copy(r.json(), o, fields);
        if (o.has("updated_at") && (!r.json().has("updated_at") || r.json().get("updated_at").isJsonNull())) o.addProperty("updated_at", now());
        return o;
    }

    /** Retrofit writes the createdAtDate query with Date.toString(); one it cannot read is ignored. */
    private Object messages(Req r) throws ParseException {
        JsonObject c = caseOf(r, r.p[0]);
        if (c == null) return gone();
        Date from = null;
        try {
            if (r.q.containsKey("createdAtDate")) from = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(r.q.get("createdAtDate"));
        } catch (ParseException ignored) {
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("messages")) {
            if (from == null || parse(str(e.getAsJsonObject(), "created_at")).getTime() >= from.getTime()) list.add(e);
        }
        return list;
    }

    private Object sendMessage(Req r) {
        JsonObject c = caseOf(r, r.field("case_id"));
        if (c == null) return gone();
        if (r.field("message").trim().isEmpty() && r.files.isEmpty()) return errors(422, "The message field is required.");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("subject", r.field("subject"));
        m.addProperty("message", r.field("message"));
        m.add("user_id", r.user.get("id"));
        m.add("case_id", c.get("id"));
        m.add("read_at", null);
        m.addProperty("created_at", now());
        m.addProperty("updated_at", now());
        m.add("sender_name", r.user.get("name"));
        JsonObject sender = emailDto(r.user);
        sender.add("name", r.user.get("name"));
        sender.add("created_at", r.user.get("created_at"));
        sender.add("updated_at", r.user.get("created_at"));
        m.add("user", sender);
        JsonArray attachments = new JsonArray();
        for (Part f : r.files) {
            JsonObject a = new JsonObject();
            long id = nextId++;
            a.addProperty("id", id);
            a.addProperty("type", f.type.startsWith("image/") ? "image" : "file");
            a.addProperty("filename", f.filename);
            a.add("messageId", m.get("id"));
            blobs.put("matt/" + id, f.data);
            attachments.add(a);
        }
        m.add("attachments", attachments);
        c.getAsJsonArray("messages").add(m);
        return m;
    }

    // ---- documents and signing ----

    private Object document(Req r) throws IOException {
        JsonObject d = find(db, "documents", r.p[0]);
        if (d == null) return error(404, "This document does not exist.");
        if (d.has("processing") && d.get("processing").getAsBoolean()) return new Res(204, new byte[0], "application/json");
        return file(d, "document");
    }

    private Object signDocument(Req r) {
        JsonObject d = find(db, "documents", r.field("document_id"));
        if (d == null) return error(404, "This document does not exist.");
        JsonObject sig = find(d, "signatures", r.field("signature_uuid"));
        if (sig == null) return errors(422, "The signature_uuid field is invalid.");
        String signedAt = r.field("signed_at").isEmpty() ? now() : r.field("signed_at");
        sig.addProperty("signed_at", signedAt);
        for (Part f : r.files) {
            blobs.put("signature/" + str(sig, "id"), f.data);
            log("signature " + str(sig, "id") + " of document " + str(d, "id") + ": " + f.filename + " (" + f.type + ", "
                    + f.data.length + " bytes) with " + new java.util.TreeMap<>(r.fields));
        }
        JsonObject confirmation = find(d, "read_confirmations", r.field("read_at_uuid"));
        if (confirmation != null) confirmation.addProperty("confirmed_read_at", r.field("confirmed_read_at"));
        JsonObject date = find(d, "dates", r.field("date_uuid"));
        if (date != null) date.addProperty("date", signedAt);
        for (JsonObject option : all(d, "options")) {
            if (!r.field("option_selected_uuid").isEmpty()) option.addProperty("selected", r.field("option_selected_uuid").equals(str(option, "id")));
        }
        if (str(d, "read_at") == null) d.addProperty("read_at", signedAt);
        d.addProperty("updated_at", now());
        JsonObject update = find(db, "updates", r.field("update_id"));
        if (update != null) update.addProperty("updated_at", now());
        return d;
    }

    private Object sendDocumentCode(Req r) {
        JsonObject d = find(db, "documents", r.p[0]);
        if (d == null) return error(404, "This document does not exist.");
        return sendCode("document/" + r.p[0] + "/" + id(r.user), str(r.user, "email"), "signing '" + str(d, "filename") + "'", "MAIL");
    }

    private Object sendWitnessCode(Req r) {
        JsonObject w = find(db, "witnesses", r.p[0]);
        if (w == null) return error(404, "This witness does not exist.");
        // a blank email (the app sends "" for a witness given only a telephone number) is no address
        boolean mail = str(w, "email") != null && !str(w, "email").trim().isEmpty();
        String to = mail ? str(w, "email") : str(w, "telephone_number");
        if (to == null) return errors(422, "The witness has no email address or telephone number.");
        return sendCode("witness/" + r.p[0], to, "witnessing document " + str(w, "document_id"), mail ? "MAIL" : "TEXT MESSAGE");
    }

    private Object sendCode(String key, String to, String what, String how) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        log(how + " to " + to + " (one-time password for " + what + "): " + code);
        JsonObject o = new JsonObject();
        o.addProperty("sent_to", to);
        return o;
    }

    /** A right code is used up; a confirmed witness gets its signed_at. */
    private Object checkCode(Req r, String key, JsonObject witness) {
        if (codes.get(key) == null || !codes.get(key).equals(str(r.json(), "code"))) return errors(422, "The code is not valid.");
        codes.remove(key);
        if (witness != null) {
            witness.addProperty("signed_at", now());
            return witness;
        }
        JsonObject o = new JsonObject();
        o.addProperty("verified", true);
        return o;
    }

    // ---- questionnaires and their attachments ----

    private Object signQuestionnaire(Req r) {
        JsonObject q = find(db, "questionnaires", r.p[0]);
        if (q == null) return error(404, "This questionnaire does not exist.");
        JsonObject sig = null;
        for (JsonObject s : all(q, "questionnaire_signatures")) {
            boolean chosen = r.field("questionnaire_signature_id").isEmpty() || r.field("questionnaire_signature_id").equals(str(s, "id"));
            if (chosen && !s.get("signed").getAsBoolean() && sig == null) sig = s;
        }
        if (sig == null) return errors(422, "There is no signature left to give.");
        sig.addProperty("signed", true);
        sig.addProperty("filename", "signature-" + str(sig, "id") + ".png");
        for (Part f : r.files) blobs.put("qsignature/" + str(sig, "id"), f.data);
        // "signatures" counts the signatures still to give, as the app reads it
        int left = Math.max(0, q.get("signatures").getAsInt() - 1);
        q.addProperty("signatures", left);
        if (left == 0) {
            q.addProperty("completed_at", r.field("completed_at").isEmpty() ? now() : r.field("completed_at"));
        }
        q.addProperty("updated_at", now());
        return q;
    }

    /** The app sends all questions or only the changed ones: each sent question replaces the stored one with its id. */
    private Object updateQuestionnaire(Req r) {
        JsonObject q = find(db, "questionnaires", r.p[0]);
        if (q == null) return error(404, "This questionnaire does not exist.");
        JsonArray questions = q.getAsJsonArray("questions");
        if (r.json().has("questions")) {
            for (JsonElement e : r.json().getAsJsonArray("questions")) {
                JsonObject sent = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
                int at = -1;
                for (int i = 0; i < questions.size(); i++) if (str(sent, "id").equals(str(questions.get(i).getAsJsonObject(), "id"))) at = i;
                if (at < 0) questions.add(sent); else questions.set(at, sent);
            }
        }
        copy(r.json(), q, "name", "completed_at");
        q.addProperty("updated_at", r.json().has("updated_at") && !r.json().get("updated_at").isJsonNull() ? str(r.json(), "updated_at") : now());
        return q;
    }

    /** A stored questionnaire, as the requests left it (for tests). */
    public JsonObject questionnaire(long id) {
        return find(db, "questionnaires", String.valueOf(id));
    }

    /** The source of funds checks asked for (for tests). */
    public JsonArray sourcesOfFunds() {
        return db.getAsJsonArray("sources_of_funds");
    }

    /** A stored question of a questionnaire, by its id (for tests). */
    public JsonObject question(long questionnaireId, String questionId) {
        return find(questionnaire(questionnaireId), "questions", questionId);
    }

    private Object uploadAttachments(Req r) {
        JsonObject q = find(db, "questionnaires", r.field("questionnaire_id"));
        if (q == null) return error(404, "This questionnaire does not exist.");
        JsonArray added = new JsonArray();
        for (Part f : r.files) {
            long id = nextId++;
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("path", questionnaireFileUrl(String.valueOf(id)));
            a.addProperty("filename", f.filename);
            a.addProperty("question_id", r.field("question_id"));
            a.add("questionnaire_id", q.get("id"));
            a.addProperty("created_at", now());
            a.addProperty("updated_at", now());
            blobs.put("qatt/" + id, f.data);
            q.getAsJsonArray("attachments").add(a);
            added.add(a);
        }
        return added;
    }

    private Object deleteAttachment(Req r) {
        for (JsonObject q : all(db, "questionnaires")) {
            for (Iterator<JsonElement> it = q.getAsJsonArray("attachments").iterator(); it.hasNext(); ) {
                if (r.p[0].equals(str(it.next().getAsJsonObject(), "id"))) {
                    it.remove();
                    blobs.remove("qatt/" + r.p[0]);
                    return new JsonObject();
                }
            }
        }
        return error(404, "This attachment does not exist.");
    }

    private JsonObject questionnaireAttachment(String id) {
        for (JsonObject q : all(db, "questionnaires")) if (find(q, "attachments", id) != null) return find(q, "attachments", id);
        return null;
    }

    private JsonObject messageAttachment(String id) {
        for (JsonObject m : all(db, "messages")) if (find(m, "attachments", id) != null) return find(m, "attachments", id);
        return null;
    }

    private String questionnaireFileUrl(String id) {
        return url() + "api/v1/attachments/questionnaire/attachments/" + id;
    }

    // ---- identity checks ----

    private Object createApplicant(Req r) {
        JsonObject q = find(db, "questionnaires", r.p[0]);
        if (q == null) return error(404, "This questionnaire does not exist.");
        if (q.has("applicant_refused") && q.get("applicant_refused").getAsBoolean()) {
            return error(450, "We cannot start an identity check for you here. Please contact your solicitor.");
        }
        for (JsonElement e : db.getAsJsonArray("applicants")) {
            JsonObject a = e.getAsJsonObject();
            if (r.p[0].equals(str(a, "questionnaire_id")) && id(a.get("user_id")) == id(r.user)) return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.addProperty("applicant_id", hex(24));
        a.addProperty("token", "_act-" + hex(32));
        a.addProperty("review_status", "init");
        a.add("user_id", r.user.get("id"));
        a.add("questionnaire_id", q.get("id"));
        a.addProperty("created_at", now());
        a.addProperty("updated_at", now());
        db.getAsJsonArray("applicants").add(a);
        return a;
    }

    private Object createSourceOfFunds(Req r) {
        JsonObject q = find(db, "questionnaires", r.p[0]);
        if (q == null) return error(404, "This questionnaire does not exist.");
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId++);
        s.add("user_id", r.user.get("id"));
        s.add("questionnaire_id", q.get("id"));
        s.add("device", r.json().get("device"));
        s.addProperty("created_at", now());
        db.getAsJsonArray("sources_of_funds").add(s);
        return s;
    }

    private Object passportData(Req r) {
        JsonObject a = find(db, "applicants", r.p[0]);
        if (a == null) return error(404, "This applicant does not exist.");
        JsonObject details = new JsonObject();
        r.fields.forEach(details::addProperty);
        for (Part f : r.files) blobs.put("passport/" + r.p[0], f.data);
        a.add("passport_details", details);
        a.addProperty("updated_at", now());
        JsonObject o = new JsonObject();
        o.add("passport_details", details);
        return o;
    }

    private Object applicantToken(Req r) {
        JsonObject a = find(db, "applicants", r.p[0]);
        if (a == null) return error(404, "This applicant does not exist.");
        a.addProperty("token", "_act-" + hex(32));
        return a;
    }

    private Object applicantData(Req r) {
        JsonObject a = find(db, "applicants", r.p[0]);
        if (a == null) return error(404, "This applicant does not exist.");
        JsonObject o = a.deepCopy();
        o.add("info", find(db, "users", str(a, "user_id")).get("info"));
        return o;
    }

    private JsonObject applicantByToken(Req r) {
        for (JsonObject a : all(db, "applicants")) if (r.accessToken != null && r.accessToken.equals(str(a, "token"))) return a;
        return null;
    }

    /**
     * The identity service's view of an applicant. Sent documents wait for review; the review, done
     * when the applicant is next asked for, approves a user who has an identity document in date.
     */
    private Object review(JsonObject a, boolean submit) throws ParseException {
        if (a == null) return error(401, "This access token is not valid.");
        if (submit && "init".equals(str(a, "review_status"))) {
            a.addProperty("review_status", "pending");
            log("identity check of applicant " + str(a, "applicant_id") + ": documents sent, review waiting");
        } else if (!submit && "pending".equals(str(a, "review_status"))) {
            String inDate = null;
            for (JsonObject doc : all(find(db, "users", str(a, "user_id")), "idDocs")) {
                if (str(doc, "validUntil") != null && parse(str(doc, "validUntil")).after(new Date())) inDate = str(doc, "idDocType");
            }
            a.addProperty("review_status", "completed");
            a.addProperty("review_answer", inDate != null ? "GREEN" : "RED");
            log("identity check of applicant " + str(a, "applicant_id") + ": " + (inDate != null ? "approved (" + inDate + " in date)" : "rejected (no identity document in date)"));
        }
        JsonObject o = new JsonObject();
        copy(a, o, "applicant_id", "review_status", "review_answer");
        return o;
    }

    /** The provider's page: share the bank data with the firm, or cancel. */
    private Object bankPage(Req r) {
        String ref = String.valueOf(r.q.get("customer_ref")).replaceAll("[^0-9A-Za-z_-]", "");
        String html = "<html><body><h1>Connect your bank</h1><p>Share your bank data with your solicitor to confirm the source of your funds (reference "
                + ref + ").</p><a href=\"share?customer_ref=" + ref + "\">Share my bank data</a> <a href=\"cancel?customer_ref=" + ref + "\">Cancel</a></body></html>";
        return new Res(200, html.getBytes(StandardCharsets.UTF_8), "text/html");
    }

    /** Records the outcome for the customer reference and sends the browser back to the backend. */
    private Object bankDone(Req r, String error) {
        JsonObject sof = null;
        for (JsonObject s : all(db, "sources_of_funds")) if (String.valueOf(r.q.get("customer_ref")).equals(str(s, "questionnaire_id"))) sof = s;
        if (sof == null) return error(404, "No source of funds check was started for this reference.");
        sof.addProperty("status", error == null ? "shared" : error);
        sof.addProperty("updated_at", now());
        log("source of funds for reference " + str(sof, "questionnaire_id") + ": " + str(sof, "status"));
        Res res = new Res(302, new byte[0], "text/plain");
        res.location = url() + "sourceoffunds/done" + (error == null ? "" : "?error=" + error);
        return res;
    }

    // ---- video calls ----

    private Object joinVideoCall(Req r) {
        JsonObject v = find(db, "videocalls", r.p[0]);
        if (v == null) return errors(404, "This video call does not exist.");
        if (!v.get("call_active").getAsBoolean()) {
            return error(422, "This video call has not started yet. Please join at " + str(v, "start_time") + " on " + str(v, "date") + ".");
        }
        JsonObject o = new JsonObject();
        o.addProperty("api_key", "stand-in-key");
        o.add("session_id", v.get("session_id"));
        o.addProperty("token", token(str(v, "session_id"), "name=" + str(r.user, "name") + ",userLevel=client"));
        return o;
    }

    /** An OpenTok-style token: "T1==" and Base64 of "partner_id=..&sig=..:session_id=..&..&connection_data=..". */
    public static String token(String sessionId, String connectionData) {
        try {
            // The sig part here is a fixed text. A token made by the OpenTok server SDKs carries
            // instead an HMAC-SHA1 of the data after the colon, keyed with the project's API
            // secret.
            String body = "partner_id=stand-in-key&sig=stand-in:session_id=" + sessionId + "&create_time="
                    + System.currentTimeMillis() / 1000 + "&role=publisher&connection_data="
                    + java.net.URLEncoder.encode(connectionData, "UTF-8");
            return "T1==" + java.util.Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private JsonObject userOf(Req r, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long id = auth == null || !auth.startsWith("Bearer ") ? null : sessions.get(auth.substring(7).trim());
        return id == null ? null : find(db, "users", String.valueOf(id));
    }

    private JsonObject userByEmail(String email) {
        // as it was sent: a real credentials check does not strip spaces the client left in
        for (JsonObject u : all(db, "users")) if (str(u, "email").equalsIgnoreCase(String.valueOf(email))) return u;
        return null;
    }

    /** A case of the logged-in user; null when it is gone or not theirs. */
    private JsonObject caseOf(Req r, String caseId) {
        for (JsonElement e : r.user.getAsJsonArray("case_ids")) if (e.getAsString().equals(caseId)) return find(db, "cases", caseId);
        return null;
    }

    private Object gone() {
        return error(404, "This case does not exist any more.");
    }

    private Object orGone(JsonObject o) {
        return o == null ? error(404, "This item does not exist.") : o;
    }

    /** The bytes of an entity's file: one sent to this server, else the seed's file of that name. */
    private Object file(JsonObject o, String kind) throws IOException {
        if (o == null) return error(404, "This file does not exist.");
        byte[] data = blobs.get(kind + "/" + str(o, "id"));
        if (data == null && str(o, "file") != null) data = Files.readAllBytes(new File(dir, "files/" + str(o, "file")).toPath());
        if (data == null) return error(404, "This file does not exist.");
        String name = String.valueOf(str(o, "filename")).toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Res(200, data, type);
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) if (from.has(f)) to.add(f, from.get(f));
    }

    private static List<JsonObject> all(JsonElement root, String key) {
        List<JsonObject> out = new ArrayList<>();
        collect(root, key, out);
        return out;
    }

    private static void collect(JsonElement e, String key, List<JsonObject> out) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collect(x, key, out);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals(key) && en.getValue().isJsonArray()) {
                    for (JsonElement x : en.getValue().getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
                }
                collect(en.getValue(), key, out);
            }
        }
    }

    /** The object with this id in any array called key under root. */
    private static JsonObject find(JsonElement root, String key, String id) {
        if (id == null) return null;
        for (JsonObject o : all(root, key)) if (id.equals(str(o, "id"))) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static long id(JsonElement e) {
        return e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong();
    }

    private String hex(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String now() {
        return iso().format(new Date());
    }

    private static Date parse(String iso) throws ParseException {
        return iso().parse(iso);
    }

    private static Res error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return json(code, o);
    }

    private static Res errors(int code, String... messages) {
        JsonArray list = new JsonArray();
        for (String m : messages) list.add(m);
        JsonObject o = new JsonObject();
        o.add("error", list);
        return json(code, o);
    }

    private static Res json(int code, JsonElement body) {
        return new Res(code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private synchronized void log(String line) {
        String stamped = iso().format(new Date()) + " " + line;
        log.println(stamped);
        System.out.println("[backend] " + stamped);
    }

    // ---- HTTP plumbing ----

    private interface Handler {
        Object on(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean authorized;
        final Handler handler;

        Route(String method, String path, boolean authorized, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.authorized = authorized;
            this.handler = handler;
        }
    }

    private void route(String method, String path, boolean authorized, Handler handler) {
        routes.add(new Route(method, path, authorized, handler));
    }

    private static final class Res {
        final int code;
        final byte[] body;
        final String type;
        String location;

        Res(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static final class Part {
        String name;
        String filename;
        String type = "text/plain";
        byte[] data;
    }

    /** One request: path parts, query, body (JSON or multipart) and the logged-in user. */
    private static final class Req {
        String[] p;
        final Map<String, String> q = new HashMap<>();
        byte[] body;
        JsonObject json;
        JsonObject user;
        String accessToken;
        final Map<String, String> fields = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A text part; a JSON-written one ("5", "\"x\"") is read as its value. Missing gives "". */
        String field(String name) {
            String v = fields.get(name);
            if (v == null) return "";
            return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? JsonParser.parseString(v).getAsString() : v;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        Res res;
        try (InputStream in = ex.getRequestBody()) {
            res = dispatch(ex, method, path, org.apache.commons.io.IOUtils.toByteArray(in));
        } catch (Exception e) {
            e.printStackTrace(log);
            res = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
        handled.add(method + " /" + path);
        log(method + " /" + path + " " + res.code);
    }

    private Res dispatch(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            Req r = new Req();
            r.p = new String[m.groupCount()];
            for (int i = 0; i < r.p.length; i++) r.p[i] = URLDecoder.decode(m.group(i + 1), "UTF-8");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    r.q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            r.body = body;
            r.accessToken = ex.getRequestHeaders().getFirst("X-Access-Token");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(r, type);
            if (route.authorized) {
                r.user = userOf(r, ex);
                if (r.user == null) return error(401, "Unauthenticated.");
            }
            Object o = route.handler.on(r);
            return o instanceof Res ? (Res) o : json(200, (JsonElement) o);
        }
        return error(404, "No route for " + method + " /" + path);
    }

    private static void multipart(Req r, String type) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split);
            String data = chunk.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.filename = attribute(head, "filename");
            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (t.find()) part.type = t.group(1).trim();
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            if (part.filename != null) {
                r.files.add(part);
            } else if (part.name != null) {
                r.fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
