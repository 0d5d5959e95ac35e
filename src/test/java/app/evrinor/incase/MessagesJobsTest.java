/*
 * Checks the Messages tab and reply screens against the test backend: listing and read marking,
 * sending text with photos and files, failed sends, and opening attachments. messagesOf signs in,
 * opens a case and then its Messages tab. stored and last read the backend's messages for a case,
 * so each send can be checked field by field and byte by byte. post signs in as another account
 * over the backend's HTTP API, so new messages appear without the app's involvement.
 */
package app.evrinor.incase;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The messages tab, sending with attachments, replies, images and files of messages. */
public class MessagesJobsTest extends AppTestBase {

    /**
     * Sample files used by the pick commands and as the reference bytes for uploads. They are
     * relative paths, resolved against the test run's working directory.
     */
    private static final String PHOTO = "stubs/backend/files/photo.png", PDF = "stubs/backend/files/contract.pdf";

    private static void has(String screen, String... parts) {
        for (String p : parts) assertTrue(p + " in\n" + screen, screen.contains(p));
    }

    /**
     * The 2000 ms wait lets the case load, and the 1000 ms wait lets the message list load.
     */
    private String messagesOf(String caseTitle) {
        signIn("alice@example.com", "Password1");
        return run("tap \"" + caseTitle + "\"", "wait 2000", "tap Messages", "wait 1000", "screen");
    }

    /**
     * Finds the case by id and returns its messages in the backend's stored order. The order is
     * what makes last the most recently stored message.
     */
    private JsonArray stored(long caseId) {
        for (JsonElement c : backend.data().getAsJsonArray("cases")) {
            if (c.getAsJsonObject().get("id").getAsLong() == caseId) return c.getAsJsonObject().getAsJsonArray("messages");
        }
        throw new AssertionError(caseId);
    }

    private JsonObject last(long caseId) {
        JsonArray all = stored(caseId);
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Another party writes to the case through the backend's own API. */
    private void post(String email, String password, long caseId, String text) throws IOException {
        OkHttpClient http = new OkHttpClient();
        // The login body is built by hand as JSON. The token is read from the reply's JSON.
        RequestBody login = RequestBody.create("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", MediaType.parse("application/json"));
        try (Response r = http.newCall(new Request.Builder().url(backend.url() + "api/v1/users/login").post(login).build()).execute()) {
            String token = JsonParser.parseString(r.body().string()).getAsJsonObject().get("token").getAsString();
            RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("message", text).addFormDataPart("case_id", String.valueOf(caseId)).build();
            // The message goes as a multipart form with message and case_id, authorised with the
            // Bearer token. The reply is closed at once because it is not read.
            http.newCall(new Request.Builder().url(backend.url() + "api/v1/messages/create").header("Authorization", "Bearer " + token).post(form).build()).execute().close();
        }
    }

    @Test
    public void messagesTabShowsTheCaseMessagesOldestAtTopAndMarksThemRead() throws IOException {
        String s = messagesOf("Purchase of 12 Elm Road");
        // newest at the bottom, the older one above it
        has(s, "messaging_name_circle AppCompatTextView \"AE\"", "\"Alice Example\"", "\"03-Dec-2026\"", "\"Thank you, we will look at them tonight.\"");
        // Two upward scrolls reach the older message at the top of the list.
        s = run("scroll home_message_fragment_recycle_view up", "scroll home_message_fragment_recycle_view up", "screen");
        // subject, and the HTML body shown as text
        has(s, "\"JH\"", "\"Jane Harbour\"", "messaging_message_title_tv AppCompatTextView \"Boundary and draft contract\"",
                "\"Here is a photo of the boundary and a copy of the draft contract.\"", "messaging_image_flow_layout");
        // The first stored message gained read_at once the tab showed it.
        assertTrue(stored(1).get(0).getAsJsonObject().has("read_at") && !stored(1).get(0).getAsJsonObject().get("read_at").isJsonNull());
        ViewGroup thumbnails = phone.top().findViewById(R.id.messaging_image_flow_layout);
        // The first child of the image flow layout must have a drawn thumbnail.
        assertNotNull(((ImageView) thumbnails.getChildAt(0)).getDrawable());

        // shown again: the thumbnail comes from the stored file, not another download
        int downloads = backend.requests("GET /api/v1/attachments/601");
        // Leaving and reopening the tab redraws the list. The download count for attachment 601
        // must stay the same.
        run("tap Home", "tap Messages", "wait 1000", "scroll home_message_fragment_recycle_view up", "scroll home_message_fragment_recycle_view up");
        thumbnails = phone.top().findViewById(R.id.messaging_image_flow_layout);
        assertNotNull(((ImageView) thumbnails.getChildAt(0)).getDrawable());
        assertEquals(downloads, backend.requests("GET /api/v1/attachments/601"));

        // pull to refresh brings a message written meanwhile, and the loading dialog goes
        post("bob@example.com", "Secret123", 1, "Bob here: the survey is booked.");
        // The pull to refresh must pick up the message posted through the API.
        s = run("refresh swipe_to_refresh_messages", "wait 1000", "screen");
        has(s, "\"Bob here: the survey is booked.\"", "\"BE\"");
        assertFalse(s, s.contains("dialog:"));
    }

    @Test
    public void sendersWithoutANameOrAUserRecordStillShow() {
        // A blank name on the last message and no user record on the first one: both messages must
        // still render.
        last(1).getAsJsonObject("user").addProperty("name", " ");
        stored(1).get(0).getAsJsonObject().remove("user");
        String s = messagesOf("Purchase of 12 Elm Road");
        has(s, "\"Thank you, we will look at them tonight.\"");
        has(run("scroll home_message_fragment_recycle_view up", "scroll home_message_fragment_recycle_view up", "screen"), "\"Jane Harbour\"");
    }

    @Test
    public void emptyCaseShowsItsPlaceholderAndPullsWithoutLeavingTheLoadingDialog() throws IOException {
        String s = messagesOf("Sale of 3 Mill Lane");
        has(s, "\"No messages yet\"");
        // nothing new: the loading dialog still goes away
        s = run("refresh swipe_to_refresh_messages", "refresh swipe_to_refresh_messages", "wait 1000", "screen");
        assertFalse(s, s.contains("dialog:"));
        // The first message on the empty case is written through the API, and the refresh must
        // then replace the placeholder.
        post("alice@example.com", "Password1", 2, "First note on the sale.");
        s = run("refresh swipe_to_refresh_messages", "wait 1000", "screen");
        has(s, "\"First note on the sale.\"");
        assertFalse(s, s.contains("No messages yet") || s.contains("dialog:"));
    }

    @Test
    public void sendStoresTheMessageAndShowsIt() {
        String s = messagesOf("Purchase of 12 Elm Road");
        // Send is disabled while the field is empty, and a field of spaces only keeps it disabled.
        has(s, "send_button AppCompatTextView \"Send\" disabled");
        has(run("type et_reply \"   \"", "screen"), "\"Send\" disabled");
        s = run("type et_reply Can we exchange on Friday?", "tap send_button", "wait 1000", "screen");
        // After sending, the field is back to its hint and Send is disabled again.
        has(s, "toast: Message has been sent!", "\"Can we exchange on Friday?\"", "et_reply AppCompatEditText \"(hint)", "\"Send\" disabled");
        assertEquals("Can we exchange on Friday?", last(1).get("message").getAsString());
        // The user's own message is stored already marked read.
        assertFalse(last(1).get("read_at").isJsonNull());
    }

    @Test
    public void attachedPhotosAndFileAreUploadedWithTheText() throws IOException {
        messagesOf("Purchase of 12 Elm Road");
        // The camera button hands an IMAGE_CAPTURE intent with an output extra to another app. The
        // next "pick" supplies its result.
        String s = run("tap ib_action_attach_media", "tap camera_button", "screen");
        has(s, "sent to another app: android.media.action.IMAGE_CAPTURE extras=[output]");
        // One camera photo, two gallery photos and one PDF give 4 attachment rows.
        s = run("pick " + PHOTO, "tap ib_action_attach_media", "tap image_button", "pick " + PHOTO + " " + PHOTO,
                "tap ib_action_attach_media", "tap file_button", "pick " + PDF, "screen");
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) phone.top().findViewById(R.id.attachment_layout)).getAdapter().getItemCount());
        // the camera's photo is removed again
        run("tap remove_image", "type et_reply Photos and the contract", "tap send_button", "wait 1000");
        // The three remaining attachments are uploaded in order: two images, then the file.
        JsonObject sent = last(1);
        assertEquals("Photos and the contract", sent.get("message").getAsString());
        JsonArray files = sent.getAsJsonArray("attachments");
        assertEquals(3, files.size());
        String[] names = {"photo.png", "photo.png", "contract.pdf"}, types = {"image", "image", "file"};
        for (int i = 0; i < 3; i++) {
            JsonObject f = files.get(i).getAsJsonObject();
            assertEquals(names[i], f.get("filename").getAsString());
            assertEquals(types[i], f.get("type").getAsString());
        }
        // The stored file's bytes must equal the local PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(PDF)), backend.messageFile(files.get(2).getAsJsonObject().get("id").getAsLong()));
    }

    @Test
    public void cancelledPickAddsNothingAndFailedSendKeepsTheDraft() {
        messagesOf("Purchase of 12 Elm Road");
        // Cancelling the camera adds nothing, so no attachment list is drawn.
        String s = run("tap ib_action_attach_media", "tap camera_button", "cancel", "screen");
        assertFalse(s, s.contains("attachment_layout"));
        int before = stored(1).size();
        run("tap ib_action_attach_media", "tap file_button", "pick " + PDF, "type et_reply Draft to keep");
        // With the backend stopped, sending fails. The draft text and its one attachment stay, and
        // nothing new is stored.
        backend.stop();
        s = run("tap send_button", "wait 1000", "screen");
        has(s, "toast: There was a problem with sending message.", "et_reply AppCompatEditText \"Draft to keep\"");
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) phone.top().findViewById(R.id.attachment_layout)).getAdapter().getItemCount());
        assertEquals(before, stored(1).size());
    }

    @Test
    public void replyFromAnUpdateSendsTheTextWithItsAttachment() throws IOException {
        signIn("alice@example.com", "Password1");
        // Opening an update from the Updates page gives a message screen with its own reply box.
        String s = run("tap \"Purchase of 12 Elm Road\"", "wait 2000", "tap Updates", "tap \"Your case has moved on\"", "wait 1000", "screen");
        has(s, "activity: app.evrinor.incase.MessageActivity", "\"Send\" disabled");
        run("type et_reply When will the searches be back?", "tap ib_action_attach_media", "tap file_button", "pick " + PDF);
        s = run("tap send_button", "wait 1000", "screen");
        has(s, "toast: Message has been sent!");
        JsonObject sent = last(1);
        assertEquals("When will the searches be back?", sent.get("message").getAsString());
        JsonObject file = sent.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("contract.pdf", file.get("filename").getAsString());
        // The attachment sent with the reply is stored with the PDF's exact bytes.
        assertArrayEquals(Files.readAllBytes(Paths.get(PDF)), backend.messageFile(file.get("id").getAsLong()));
    }

    @Test
    public void tappingAnImageOpensItWithShareAndBack() {
        messagesOf("Purchase of 12 Elm Road");
        // Tapping the image row opens the full-screen viewer.
        String s = run("scroll home_message_fragment_recycle_view up", "scroll home_message_fragment_recycle_view up",
                "tap messaging_image_flow_layout", "screen");
        has(s, "activity: app.evrinor.incase.ViewImageActivity", "share_button", "image_back_button");
        // The image view's id comes from the com.chaos.view library's resources.
        assertNotNull(((ImageView) phone.top().findViewById(com.chaos.view.R.id.image)).getDrawable());
        // Share builds a chooser for a SEND intent carrying the image as a stream extra.
        has(run("tap share_button", "screen"), "sent to another app: chooser: android.intent.action.SEND type=image/* extras=[android.intent.extra.STREAM]");
        has(run("back", "screen"), "activity: app.evrinor.incase.HomeActivity", "\"Jane Harbour\"");
    }

    @Test
    public void tappingAFileOpensTheDocumentViewer() {
        messagesOf("Purchase of 12 Elm Road");
        String s = run("scroll home_message_fragment_recycle_view up", "tap contract.pdf", "wait 1000", "screen");
        // Opening the file downloads attachment 602 once and shows its page count.
        has(s, "activity: app.evrinor.incase.ViewDocumentActivity", "pdfview_document PDFView", "\"2 pages\"");
        assertEquals(1, backend.requests("GET /api/v1/attachments/602"));
        // Back returns to the messages, not to a document's party selection
        has(run("back", "wait 1000", "screen"), "activity: app.evrinor.incase.HomeActivity", "\"contract.pdf\"");
    }

    @Test
    public void menuSendDocumentOpensTheAttachSheet() {
        messagesOf("Purchase of 12 Elm Road");
        // The menu's send-document entry opens the attach sheet over the home activity.
        String s = run("tap action_menu", "tap bottom_sheet_send_document_button", "wait 1000", "screen");
        has(s, "activity: app.evrinor.incase.HomeActivity", "dialog: com.google.android.material.bottomsheet.BottomSheetDialog",
                "camera_button AppCompatTextView \"Take a photo\"", "image_button", "file_button");
    }
}
