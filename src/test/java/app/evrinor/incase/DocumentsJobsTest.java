/*
 * Drives the app through its document flows against the fake backend and checks both the screens
 * shown and the records the backend ends up holding. Each test reaches an update on the first case
 * through openUpdate. Many tests first edit backend fixture objects so the flow takes a chosen
 * branch, such as a document with no signature rows or a party that has already signed. Assertions
 * read the screen text returned by run, plus the backend's items, uploaded signature pictures and
 * one-time codes, each looked up by kind and id.
 */
package app.evrinor.incase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Instant;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Documents, read confirmation, options, signing and the witnessed (TR1) flow. */
public class DocumentsJobsTest extends AppTestBase {

    /** Alice's case 1, then the update with this title (further down the to-do list after some scrolls). */
    private String openUpdate(String title, int scrolls) {
        signIn("alice@example.com", "Password1");
        run("tap \"Purchase of 12 Elm Road\"");
        // The scroll count is how many times the updates list is scrolled before the title is
        // tapped. The titles used here need 0, 1 or 3 scrolls to come into reach.
        for (int i = 0; i < scrolls; i++) run("scroll frv_updates_list");
        // Only this last call asks for the screen, so the text returned is the page the update
        // opens, not the list.
        return run("tap \"" + title + "\"", "screen");
    }

    private JsonObject item(String kind, String id) {
        // The tests use the returned object as the backend's live record. Properties added here
        // before a flow change what the app receives, and the same object read after a flow shows
        // what the app sent, as the witness object fetched before signing does.
        return backend.item(kind, id);
    }

    private static boolean isSet(JsonObject o, String key) {
        // An absent key and a key holding JSON null both count as unset, so a timestamp left null
        // reads as not done.
        return o.has(key) && !o.get(key).isJsonNull();
    }

    @Test
    public void oneSignerViewsSharesSignsAndTheUpdateCompletes() throws Exception {
        String s = openUpdate("Sign the mortgage deed", 3);
        assertTrue(s, s.contains("\"Mortgage deed.pdf\""));
        s = run("tap \"Mortgage deed.pdf\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ViewDocumentActivity"));
        assertTrue(s, s.contains("\"2 pages\""));
        s = run("tap share_button", "screen");
        // Sharing goes through a system chooser with a SEND intent of PDF type, and the file
        // travels as a stream extra rather than inline.
        assertTrue(s, s.contains("sent to another app: chooser: android.intent.action.SEND type=application/pdf"));
        assertTrue(s, s.contains("android.intent.extra.STREAM"));

        // The pad has not been drawn on yet, so tapping sign must keep the capture screen open and
        // upload nothing.
        s = run("tap btn_singing_view_doc_next", "tap btn_sign", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.SignatureCaptureActivity"));
        assertNull("an empty pad is not sent", backend.signaturePicture("sig-204-a"));

        s = run("draw signaturepad", "tap btn_sign", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
        assertTrue(s, s.contains("\"Mortgage deed.pdf\"") && s.contains("\"Tap to view\""));
        assertTrue(isSet(item("signatures", "sig-204-a"), "signed_at"));
        // The uploaded bytes are decoded as an image to check that trimming the pad kept the
        // stroke rather than cropping to blank pixels.
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(backend.signaturePicture("sig-204-a")));
        boolean inked = false;
        for (int x = 0; x < png.getWidth() && !inked; x++) {
            // A pixel counts as ink when its alpha, the top eight bits of the ARGB int, is
            // non-zero. For example, 0xFF000000 shifted right by 24 gives 255. Both loop
            // conditions stop as soon as one inked pixel is found.
            for (int y = 0; y < png.getHeight() && !inked; y++) inked = (png.getRGB(x, y) >>> 24) != 0;
        }
        assertTrue("the trimmed signature holds the stroke", inked);

        s = run("back", "screen");
        assertFalse("nothing is left to do", s.contains("\"Sign the mortgage deed\""));
        // The refresh comes before the backend check, and the update's completed_at must then be
        // set.
        run("refresh swipe_to_refresh_updates");
        assertTrue(isSet(item("updates", "109"), "completed_at"));
    }

    @Test
    public void aLetterReadCompletesItsUpdateOnceAndReadingItAgainKeepsTheDate() {
        // Replacing the deed's signature rows with an empty array leaves a document that only
        // needs reading, so opening it and going back is enough to complete the update.
        item("documents", "204").getAsJsonObject("actions").add("signatures", new JsonArray());
        openUpdate("Sign the mortgage deed", 3);
        String s = run("tap \"Mortgage deed.pdf\"", "back", "screen");
        assertTrue(s, s.contains("iv_completed_icon"));
        String completedAt = item("updates", "109").get("completed_at").getAsString();
        run("tap \"Mortgage deed.pdf\"", "back");
        // The second read must not move the completion time. The string taken after the first read
        // must match exactly.
        assertEquals(completedAt, item("updates", "109").get("completed_at").getAsString());
    }

    @Test
    public void severalSignersChooseTheirPartyAndASignedOneIsOnlyViewed() {
        // The first party is marked signed in the fixture before the app loads it, which makes the
        // party list show that party as view-only.
        item("signatures", "sig-201-a").addProperty("signed_at", "2026-12-10T09:00:00.000Z");
        openUpdate("Please sign the contract", 1);
        String s = run("tap \"Contract for sale.pdf\"", "screen");
        assertTrue(s, s.contains("\"Alice Example - Tap to view\"") && s.contains("\"Bob Example\""));

        s = run("tap \"Alice Example - Tap to view\"", "tap btn_select_party_next", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ViewDocumentActivity") && s.contains("\"2 pages\""));
        // The already-signed party gets the viewer without the button that leads on to signing.
        assertFalse(s, s.contains("btn_singing_view_doc_next"));

        s = run("back", "tap \"Bob Example\"", "tap btn_select_party_next", "screen");
        assertTrue(s, s.contains("btn_singing_view_doc_next"));
        // the other party has signed, so the read confirmation leads straight on to signing
        s = run("tap btn_singing_view_doc_next", "tap btn_confirm", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.SignatureCaptureActivity"));
        s = run("draw signaturepad", "tap btn_sign", "screen");
        assertTrue(isSet(item("signatures", "sig-201-b"), "signed_at"));
        assertNotNull(backend.signaturePicture("sig-201-b"));
        assertTrue(s, s.contains("\"Contract for sale.pdf\"") && s.contains("\"Tap to view\""));
    }

    @Test
    public void readConfirmationAndTheChosenOptionAreSentWithTheSignature() throws InterruptedException {
        openUpdate("Please sign the contract", 1);
        String s = run("tap \"Contract for sale.pdf\"", "tap \"Alice Example\"", "tap btn_select_party_next",
                "tap btn_singing_view_doc_next", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ReadConfirmationActivity"));
        // The pause of over a second separates opening the read confirmation from confirming it. A
        // time captured when the page opened would then fall before beforeConfirm and fail the
        // isBefore check. beforeConfirm is cut to milliseconds, so a sent time in that same
        // millisecond still passes.
        Thread.sleep(1100);
        Instant beforeConfirm = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS);
        s = run("tap btn_confirm", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.DocumentChooseOptionsActivity"));
        assertTrue(s, s.contains("\"I agree to exchange on the agreed date\"") && s.contains("\"I would like to discuss the date first\""));
        s = run("tap btn_document_options_next", "screen");
        // Next without a chosen option keeps the options page and shows a toast instead of moving
        // on.
        assertTrue(s, s.contains("activity: app.evrinor.incase.DocumentChooseOptionsActivity") && s.contains("toast: Please choose an option."));

        // Choosing the second option and signing must send both option flags: the chosen one true
        // and the other false.
        run("tap \"I would like to discuss the date first\"", "tap btn_document_options_next", "draw signaturepad", "tap btn_sign");
        assertTrue(item("options", "opt-201-2").get("selected").getAsBoolean());
        assertFalse(item("options", "opt-201-1").get("selected").getAsBoolean());
        String confirmed = item("read_confirmations", "rc-201-a").get("confirmed_read_at").getAsString();
        assertFalse("the confirmation's own time is sent: " + confirmed, Instant.parse(confirmed).isBefore(beforeConfirm));
        assertTrue(isSet(item("signatures", "sig-201-a"), "signed_at"));
    }

    @Test
    public void witnessedDocumentNeedsBothCodesAndTheWitnessDetails() {
        openUpdate("Sign the TR1 transfer deed", 0);
        // A code that differs from the backend's is refused, so the code page stays open with a
        // toast.
        String s = run("tap \"TR1 transfer deed.pdf\"", "type pin_view_otp 000000", "tap btn_otp_verify", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.otp.OTPActivity") && s.contains("toast: The code is not correct"));
        assertTrue(whole(R.id.pin_view_otp));
        // The backend hands out the valid code for this document under the key given here, and
        // entering it opens party selection.
        s = run("type pin_view_otp " + backend.code("document/203/1"), "tap btn_otp_verify", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.PartySelectionActivity"));

        // Choosing a party other than the signed-in user's own is refused with a toast, and the
        // page stays.
        s = run("tap \"Bob Example\"", "tap btn_select_party_next", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.PartySelectionActivity") && s.contains("toast: Please select your name!"));
        // Next on the witness details page with every field empty is refused, so the page and a
        // toast remain.
        s = run("tap \"Alice Example\"", "tap btn_select_party_next", "tap btn_singing_view_doc_next", "tap btn_witness_details_next", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.witness.WitnessDetailsActivity") && s.contains("toast: Please enter the witness"));

        run("type et_witness_name Walter White", "type et_witness_email walter@example.com", "type et_witness_telephone 07700900123",
                "type et_witness_house_number 5", "type et_witness_street_name Oak Street", "type et_witness_town Leeds",
                "type et_witness_postcode LS1 1AA", "tap btn_witness_details_next");
        // Fetched before the later steps, this object is re-checked after the witness code to see
        // signed_at appear on the same record.
        JsonObject witness = item("witnesses", "wit-203-a");
        assertEquals("Walter White", witness.get("name").getAsString());
        assertEquals("walter@example.com", witness.get("email").getAsString());
        assertEquals("07700900123", witness.get("telephone_number").getAsString());
        assertEquals("Leeds", witness.getAsJsonObject("address").get("town").getAsString());

        // The signature is stored as soon as the pad is sent, before the witness code is asked
        // for. A wrong witness code therefore leaves the signature set but the witness unsigned.
        s = run("draw signaturepad", "tap btn_sign", "type pin_view_confirm_witness 000000", "tap btn_confirm_witness", "screen");
        assertTrue(isSet(item("signatures", "sig-203-a"), "signed_at"));
        assertTrue(s, s.contains("activity: app.evrinor.incase.otp.ConfirmWitnessActivity") && s.contains("toast: The code is not correct"));
        assertTrue(whole(R.id.pin_view_confirm_witness));
        assertFalse(isSet(witness, "signed_at"));
        s = run("type pin_view_confirm_witness " + backend.code("witness/wit-203-a"), "tap btn_confirm_witness", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
        assertTrue(isSet(witness, "signed_at"));
    }

    @Test
    public void documentStillProcessingShowsTheProcessingMessageAndNoEarlierPages() {
        openUpdate("Please sign the contract", 1);
        // A ready document is opened first so its page count is on screen. This lets the later
        // check catch pages carried over into a document still being processed.
        String s = run("tap \"Contract for sale.pdf\"", "tap \"Alice Example\"", "tap btn_select_party_next", "screen");
        assertTrue(s, s.contains("\"2 pages\""));
        s = run("back", "back", "tap \"Fixtures and fittings form.pdf\"", "screen");
        assertTrue(s, s.contains("This document is still being processed."));
        assertFalse("the earlier document is not shown", s.contains("\"2 pages\""));
        // Dismissing the processing message returns to the update's detail page.
        s = run("tap OK", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
    }

    @Test
    public void aSignatureTheBackendRefusesKeepsThePadToTryAgain() {
        openUpdate("Sign the mortgage deed", 3);
        run("tap \"Mortgage deed.pdf\"", "tap btn_singing_view_doc_next", "draw signaturepad");
        com.google.gson.JsonArray rows = item("documents", "204").getAsJsonObject("actions").getAsJsonArray("signatures");
        // Removing the only signature row makes the backend refuse the upload. The row object is
        // kept so it can be put back for the retry.
        JsonObject row = rows.remove(0).getAsJsonObject();
        String s = run("tap btn_sign", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.SignatureCaptureActivity"));
        assertTrue(s, s.contains("toast: There was a problem with sending signature"));
        // After the refusal the sign button must stay enabled so the same drawn pad can be sent
        // again.
        assertFalse(s, s.contains("\"Sign\" disabled"));
        rows.add(row);
        s = run("tap btn_sign", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity") && s.contains("\"Tap to view\""));
        // The retry signs the very row that was removed and re-added, so signed_at is checked on
        // that object.
        assertTrue(isSet(row, "signed_at"));
    }
}
