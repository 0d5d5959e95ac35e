/*
 * Walks the questionnaire screens through AppTestBase's script steps and checks each answer as the
 * backend stores it. open reaches a named update and questionnaire after sign-in; page jumps to a
 * question by calling the activity the way a summary row tap does; value and enabled read a
 * question's stored JSON. Because a page's answer is sent by the NEXT step, backend checks always
 * follow it. Some sends run on the app's own threads, so settle sleeps real time before the
 * backend is read. A few tests edit the backend's questionnaire JSON before calling open, so the
 * app loads the altered data.
 */
package app.evrinor.incase;

import org.junit.Test;

import java.io.File;

import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Questionnaires, every question type, attachments, signing and the identity checks. */
public class QuestionnaireJobsTest extends AppTestBase {

    /**
     * The step that submits the current page and moves on; every backend check in this class
     * follows it.
     */
    private static final String NEXT = "tap question_next_button";

    /**
     * Signs in, opens case 1 and taps the named update, then taps the questionnaire and returns
     * the dump of the screen it opens.
     */
    private String open(String update, String questionnaire) {
        signIn("alice@example.com", "Password1");
        String s = run("tap \"Purchase of 12 Elm Road\"", "wait", "tap \"" + update + "\"");
        // When the update row is off screen the tap reports "no view"; scrolling the updates list
        // and retrying, up to four times, brings it into view.
        for (int i = 0; i < 4 && s.contains("no view"); i++) s = run("scroll frv_updates_list", "tap \"" + update + "\"");
        return run("tap \"" + questionnaire + "\"", "screen");
    }

    /**
     * Returns the stored "value" as serialized JSON, so tests match substrings of it rather than
     * parse it.
     */
    private String value(long questionnaire, String question) {
        return backend.question(questionnaire, question).get("value").toString();
    }

    /**
     * Each part must occur in the text, and a failure message names both the part and the text.
     */
    private void has(String text, String... parts) {
        for (String p : parts) assertTrue(p + " in " + text, text.contains(p));
    }

    @Test
    public void everyQuestionTypeIsAnsweredOnItsPageAndSent() {
        String s = open("Client questionnaire", "Client Questionnaire");
        has(s, "\"Client Questionnaire\"", "numbers_tv AppCompatTextView \"1/26\"", "\"All questions\" selected", "\"What is your full name?\"", "\"Required\"", "\"Tap to complete\"");
        // One row per page, in order: the '|'-separated steps that answer it, the id of the
        // question whose stored value is checked, then substrings that value must contain. The
        // empty row for q301-19 leaves that page unanswered, and its value only needs to contain
        // [].
        String[][] pages = {
                {"tap \"Before you start\"", "q301-01", "read_at"},
                {"type question_name_title_et Ms|type question_name_et Alice|type question_last_name_et Example", "q301-02", "\"first_name\":\"Alice\"", "\"last_name\":\"Example\""},
                {"type questionnaire_free_text_et 07911123456", "q301-03", "\"phoneNumber\":\"+447911123456\""},
                {"type question_address_house_number_et \"12 Elm Road\"|type question_address_city_et Leeds|type question_address_postcode_et \"LS1 4AB\"", "q301-04", "\"town\":\"Leeds\"", "\"postcode\":\"LS1 4AB\""},
                {"type question_address_house_number_et 3|type question_address_street_et \"Mill Lane\"|type question_address_city_et York|scroll question_scroll_view|type question_address_postcode_et \"YO1 7HH\"", "q301-05", "\"street_name\":\"Mill Lane\"", "\"postcode\":\"YO1 7HH\""},
                {"set datePicker1 2027-03-31", "q301-06", "2027-03-3"},
                {"tap questionnaire_boolean_button_yes", "q301-07", "\"is_yes\":true"},
                {"type question_money_et 250000", "q301-08", "\"amount\":250000"},
                {"tap \"A gift from family\"", "q301-09", "{\"name\":\"A gift from family\",\"selected\":1"},
                {"tap \"Yes\"|type questionnaire_radio_free_text_et \"My aunt\"", "q301-10", "\"text\":\"My aunt\""},
                {"tap \"Garden\"|tap \"Garage\"", "q301-11", "{\"name\":\"Garden\",\"selected\":1", "{\"name\":\"Solar panels\",\"selected\":0"},
                {"tap \"New windows\"|type question_multi_free_text_et \"Double glazing\"", "q301-12", "{\"name\":\"New windows\",\"selected\":1", "\"text\":\"Double glazing\""},
                {"type questionnaire_free_text_et \"We have a cat\"", "q301-13", "\"text\":\"We have a cat\""},
                {"tap \"Yes\"|set datePicker 2015-06-30", "q301-14", "{\"name\":\"Yes\",\"selected\":1", "2015-06-30"},
                {"type question_free_text_radio_money_free_text_top_et Curtains|tap \"Yes\"|type question_free_text_radio_money_free_text_balance_et 450|type question_free_text_radio_money_free_text_bottom_et Blinds", "q301-15", "\"text\":\"Curtains\"", "\"amount\":450", "\"text\":\"Blinds\""},
                {"type question_free_text_radio_radio_money_free_text_et \"Big Bank\"|tap \"Yes\"|tap question_free_text_radio_radio_money_free_text_selector2 \"Yes\"|type question_free_text_radio_radio_money_free_text_balance_et 120000|type question_free_text_radio_radio_money_free_text_et2 Fixed", "q301-16", "\"text\":\"Big Bank\"", "\"amount\":120000", "\"text\":\"Fixed\""},
                {"tap \"To an agent\"|tap question_radio_radio_money_free_text_selector2 \"Yes\"|type question_radio_radio_money_free_text_balance_et 900|type question_radio_radio_money_free_text_et Agent", "q301-17", "{\"name\":\"To an agent\",\"selected\":1", "\"radio2\":{\"choices\":[{\"name\":\"Yes\",\"selected\":1", "\"amount\":900"},
                {"tap \"Yes\"|type question_radio_money_free_text_balance_et 500|type question_radio_money_free_text_et \"Paid to agent\"", "q301-18", "\"amount\":500", "\"text\":\"Paid to agent\""},
                {"", "q301-19", "[]"},
                {"type questionnaire_nin_et AB123456C", "q301-20", "\"text\":\"AB123456C\""},
                {"type question_sort_code_1_et 12|type question_sort_code_2_et 34|type question_sort_code_3_et 56|type question_account_number_et 12345678", "q301-21", "\"sort_code\":\"12", "\"account_number\":\"12345678\""},
                {"tap \"No\"", "q301-22", "{\"name\":\"No\",\"selected\":1"},
                {"tap \"Gas safety certificate\"", "q301-23", "{\"name\":\"Gas safety certificate\",\"selected\":1"},
                {"tap \"No\"", "q301-24", "{\"name\":\"No\",\"selected\":1"},
                {"tap \"No\"", "q301-25", "{\"name\":\"No\",\"selected\":1"},
                {"tap \"No\"", "q301-26", "{\"name\":\"No\",\"selected\":1"},
        };
        for (int i = 0; i < pages.length; i++) {
            String[] p = pages[i];
            // Splitting an empty string still yields one empty command, so empty rows are skipped
            // explicitly.
            if (!p[0].isEmpty()) run(p[0].split("\\|"));
            s = run("screen");
            // The counter is 1-based, so row i must show question i+1; a total of 26 on every row
            // shows that none of these answers skipped a question.
            has(s, "\"Question " + (i + 1) + " of 26\"");
            // Only the money page has its info text checked here, and the info view is closed
            // before NEXT.
            if (p[1].equals("q301-08")) {
                has(run("tap question_info_button", "screen"), "info_text AppCompatTextView \"The amount in your mortgage offer.\"");
                run("tap info_close_button");
            }
            run(NEXT);
            // Read after NEXT, because that step sends the page's answer.
            for (int k = 2; k < p.length; k++) has(value(301, p[1]), p[k]);
        }
        s = screen();
        // After the last page the summary shows all 26 counted and two signatures still needed.
        has(s, "numbers_tv AppCompatTextView \"26/26\"", "\"Tap to sign (2 of 2 signatures left)\"");
        // finish: two signatures, so party selection, then the signature screen
        s = run("tap questionnaire_summary_sign_button", "screen");
        has(s, "QuestionnairePartySelectionActivity", "\"Alice Example\"");
        // Picking the party, drawing on the pad and signing returns to the questionnaire, after
        // which the backend records one signature left and a signature file for party 3011.
        s = run("tap \"Alice Example\"", "tap btn_select_party_next", "draw signaturepad", "tap btn_sign", "screen");
        has(s, "QuestionnaireActivityNew", "questionnaire_title AppCompatTextView \"Client Questionnaire\"");
        has(backend.questionnaire(301).toString(), "\"signatures\":1", "\"id\":3011,\"name\":\"Alice Example\",\"path\":null,\"filename\":\"signature-3011.png\"");
    }

    /** A summary row's tap: the page of the n-th question. */
    private String page(int n) {
        ((QuestionnaireActivityNew) phone.top()).onViewPagerItemChange(n);
        return screen();
    }

    /** Some sends run on the app's own threads: real time for them to reach the backend. */
    private void settle() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A short scripted wait runs after the real sleep, before the caller reads the backend.
        run("wait 100");
    }

    /**
     * Reads the isEnabled flag of a question in questionnaire 301; skip targets change it when an
     * answer is sent.
     */
    private boolean enabled(String question) {
        return backend.question(301, question).get("isEnabled").getAsBoolean();
    }

    @Test
    public void skipTargetsDisableTheQuestionsBetweenAndChangingTheAnswerEnablesThem() {
        open("Client questionnaire", "Client Questionnaire");
        has(page(7), "\"Are you buying with a mortgage?\"");
        // Answering No on question 7 skips question 8: the next page is the deposit question, now
        // numbered 8 of 25 because the skipped question leaves the count, and the backend marks
        // q301-08 disabled.
        String s = run("tap questionnaire_boolean_button_no", NEXT, "screen");
        has(s, "\"Where does your deposit come from?\"", "\"Question 8 of 25\"");
        assertFalse(enabled("q301-08"));
        // Going back and answering Yes re-enables it and restores the total of 26.
        s = run("back", "tap questionnaire_boolean_button_yes", NEXT, "screen");
        has(s, "\"How much is the mortgage?\"", "\"Question 8 of 26\"");
        assertTrue(enabled("q301-08"));
        // a radio's skip target: the gift question goes
        s = run(NEXT, "tap \"My own savings\"", NEXT, "screen");
        has(s, "\"Question 10 of 25\"", "\"Which of these does the property have?\"");
        assertFalse(enabled("q301-10"));
    }

    @Test
    public void incompleteOnlyNextGoesToTheNextUnansweredQuestion() {
        open("Client questionnaire", "Client Questionnaire");
        page(3);
        // Only question 3 is answered before closing to the summary.
        run("type questionnaire_free_text_et 07911123456", NEXT, "tap questionnaire_close_image");
        // 24 are incomplete: 26 minus the phone question and the first page, which the summary
        // counts from the start (it opens at 1/26).
        has(run("tap \"Incomplete questions\"", "screen"), "numbers_tv AppCompatTextView \"24\"");
        // In this mode NEXT after the name (question 2) passes the answered question 3 and lands
        // on the address, question 4.
        String s = run("tap \"What is your full name?\"", "type question_name_title_et Ms", "type question_name_et Alice", "type question_last_name_et Example", NEXT, "screen");
        has(s, "\"What is your current address?\"");
        // Back on all questions, the count is 3: the first page, the phone and the name.
        has(run("tap questionnaire_close_image", "tap \"All questions\"", "screen"), "numbers_tv AppCompatTextView \"3/26\"");
    }

    @Test
    public void attachmentsArePickedUploadedListedOpenedAndDeleted() throws Exception {
        open("Client questionnaire", "Client Questionnaire");
        has(page(19), "\"Please upload a proof of address.\"");
        // a picture named as one already uploaded counts as uploaded: the gallery's has its own name
        java.nio.file.Files.copy(new File("stubs/backend/files/photo.png").toPath(), new File("target/garden.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // One file is attached from each source; the camera result is stored under a name ending
        // in _captured.jpg, while gallery and file picks keep their own names.
        for (String how : new String[]{"camera_button", "image_button", "file_button"}) {
            String file = how.startsWith("file") ? "stubs/backend/files/contract.pdf" : how.startsWith("image") ? "target/garden.png" : "stubs/backend/files/photo.png";
            run("scroll question_scroll_view", "tap question_file_upload_attach_button", "tap " + how, "pick " + file);
        }
        // NEXT uploads the attachments; going back reopens the page with its list.
        String s = run(NEXT, "back", "screen");
        String stored = backend.questionnaire(301).getAsJsonArray("attachments").toString();
        has(stored, "_captured.jpg\"", "\"filename\":\"garden.png\"", "\"filename\":\"contract.pdf\"");
        has(s, "file_name_text_view AppCompatTextView \"contract.pdf\"");
        has(run("tap send_image", "screen"), "activity: app.evrinor.incase.ViewImageActivity", "image AppCompatImageView");
        has(run("back", "tap remove_image", "screen"), "toast: File successfully deleted!");
        // After the removal the backend must no longer list an attachment with id 801.
        assertFalse(backend.questionnaire(301).getAsJsonArray("attachments").toString().contains("\"id\":801"));
    }

    @Test
    public void pagesRefuseWhatTheyCheck() {
        open("Client questionnaire", "Client Questionnaire");
        page(3);
        // An empty entry, a non-numeric one and a number the page rejects each keep the page on
        // question 3 with an error set on the field, and no number is stored.
        for (String number : new String[]{"", "12ab", "07700900123"}) {
            String s = run("type questionnaire_free_text_et " + number, NEXT, "screen");
            // The trailing newline makes the match require the button text to be exactly Next.
            has(s, "\"Question 3 of 26\"", "question_next_button AppCompatButton \"Next\"\n");
            assertTrue(((android.widget.EditText) phone.top().findViewById(R.id.questionnaire_free_text_et)).getError() != null);
        }
        has(value(301, "q301-03"), "\"phoneNumber\":null");
        page(20);
        // A rejected NIN keeps the page on question 20 and stores no text.
        has(run("type questionnaire_nin_et QQ123456C", NEXT, "screen"), "\"Question 20 of 26\"");
        has(value(301, "q301-20"), "\"text\":null");
        page(8);
        // Non-numeric money still moves on to question 9 but stores no amount.
        has(run("type question_money_et abc", NEXT, "screen"), "\"Question 9 of 26\"");
        has(value(301, "q301-08"), "\"amount\":null");
        // an amount that is only a separator is stored as none, and the rest of the answer is kept
        page(17);
        has(run("tap \"To an agent\"", "type question_radio_radio_money_free_text_balance_et .", "type question_radio_radio_money_free_text_et Agent", NEXT, "screen"), "\"Question 18 of 26\"");
        has(value(301, "q301-17"), "\"amount\":null", "\"text\":\"Agent\"");
        page(18);
        has(run("tap \"Yes\"", "type question_radio_money_free_text_balance_et .", "type question_radio_money_free_text_et Paid", NEXT, "screen"), "\"Question 19 of 26\"");
        has(value(301, "q301-18"), "\"amount\":null", "\"text\":\"Paid\"");
    }

    @Test
    public void filesAddedWithATickedRowAreUploaded() {
        open("Client questionnaire", "Client Questionnaire");
        page(23);
        // The attach button of the checkbox page uploads a picture tagged with this question's id,
        // and the ticked row is sent with NEXT.
        run("tap question_attachment_checkbox_attach_button", "tap image_button", "pick stubs/backend/files/photo.png", "tap \"Electrical certificate\"", NEXT);
        has(backend.questionnaire(301).getAsJsonArray("attachments").toString(), "\"question_id\":\"q301-23\"");
        has(value(301, "q301-23"), "{\"name\":\"Electrical certificate\",\"selected\":1");
    }

    @Test
    public void nullSkipTargetsLeaveTheFollowingQuestionsEnabled() {
        // With both skip targets of question 7 set to null, Yes leads to question 8 and the last
        // question stays enabled.
        backend.question(301, "q301-07").add("skipToYes", com.google.gson.JsonNull.INSTANCE);
        backend.question(301, "q301-07").add("skipToNo", com.google.gson.JsonNull.INSTANCE);
        open("Client questionnaire", "Client Questionnaire");
        page(7);
        has(run("tap questionnaire_boolean_button_yes", NEXT, "screen"), "\"Question 8 of 26\"", "\"How much is the mortgage?\"");
        assertTrue(enabled("q301-26"));
    }

    @Test
    public void aQuestionOfAnUnknownTypeIsLeftOutOfThePagesAndTheSummary() {
        // Builds a question of a type the app does not show, by copying q301-13 and changing its
        // id, type and text.
        com.google.gson.JsonObject unknown = backend.question(301, "q301-13").deepCopy();
        unknown.addProperty("id", "q301-90");
        unknown.addProperty("type", "signature");
        unknown.addProperty("question", "Sign here");
        com.google.gson.JsonArray questions = backend.questionnaire(301).getAsJsonArray("questions"), withUnknown = new com.google.gson.JsonArray();
        for (int i = 0; i < questions.size(); i++) {
            // Inserted before the element at index 1, so it becomes the second question.
            if (i == 1) withUnknown.add(unknown);
            withUnknown.add(questions.get(i));
        }
        backend.questionnaire(301).add("questions", withUnknown);
        String s = open("Client questionnaire", "Client Questionnaire");
        // The summary must not list it, and tapping the name row must open the name page rather
        // than the unknown one.
        assertFalse(s, s.contains("\"Sign here\""));
        has(run("tap \"What is your full name?\"", "screen"), "\"What is your full name?\"", "question_name_et");
    }

    @Test
    public void summaryCountsFreetextMoneyOnlyWithItsSecondText() {
        open("Client questionnaire", "Client Questionnaire");
        // The top text and the amount alone leave the summary at 1/26, the first page only; adding
        // the bottom text brings it to 2/26.
        page(15);
        String s = run("type question_free_text_radio_money_free_text_top_et Curtains", "tap \"Yes\"", "type question_free_text_radio_money_free_text_balance_et 450", NEXT, "tap questionnaire_close_image", "screen");
        has(s, "numbers_tv AppCompatTextView \"1/26\"");
        page(15);
        s = run("type question_free_text_radio_money_free_text_bottom_et Blinds", NEXT, "tap questionnaire_close_image", "screen");
        has(s, "numbers_tv AppCompatTextView \"2/26\"");
    }

    @Test
    public void lenderMoneyAndSecondTextFollowTheSecondRadio() {
        open("Client questionnaire", "Client Questionnaire");
        page(16);
        String sel = "question_free_text_radio_radio_money_free_text_selector";
        // With No on the first radio and Yes on the second, the amount and second text fields are
        // still shown, so they depend on the second radio alone.
        String s = run("type question_free_text_radio_radio_money_free_text_et \"Big Bank\"", "tap " + sel + " \"No\"", "tap " + sel + "2 \"Yes\"", "screen");
        has(s, "question_free_text_radio_radio_money_free_text_balance_et", "question_free_text_radio_radio_money_free_text_et2");
        s = run("type question_free_text_radio_radio_money_free_text_balance_et 120000", "type question_free_text_radio_radio_money_free_text_et2 Fixed",
                NEXT, "tap questionnaire_close_image", "screen");
        // the summary counts it (the first count is "Before you start")
        has(s, "numbers_tv AppCompatTextView \"2/26\"");
    }

    @Test
    public void datePickerStartsAtTodayOnThePhonesClock() {
        open("Client questionnaire", "Client Questionnaire");
        page(6);
        run(NEXT);
        // The date page is sent untouched, so the stored date is the picker's default and must
        // begin with the current year.
        has(value(301, "q301-06"), "\"date\":\"" + java.time.Year.now());
    }

    @Test
    public void idCheckIsReviewedThenThePassportReaderWaitsAndTheQuestionnaireIsSigned() {
        open("Verify your identity", "Identity Check");
        // Starting the check and returning shows the leave message and a continue button.
        String s = run("tap \"Please verify your identity with your passport or driving licence.\"", "tap question_id_check_start_button", "screen");
        has(s, "\"You left the ID check before it was finished. You can continue it at any time.\"", "\"Continue ID check\"");
        settle();
        // After settling, the backend holds an applicant id, the device and a completed_at that is
        // still null.
        has(value(302, "q302-27"), "\"applicant_id\":\"", "\"id\":10000", "\"device\":\"Android\"", "\"completed_at\":null");
        // reviewed meanwhile: the push that reopens the check lets the SDK report the result
        s = run("tap \"OK\"", "push type=id-check id=105 questionnaire_id=302 case_id=1", "notification", "wait", "screen");
        // The reopened check shows question 1 as completed, and after settling completed_at is
        // filled.
        has(s, "\"Question 1 of 3\"", "\"ID check completed\"");
        settle();
        has(value(302, "q302-27"), "\"completed_at\":\"");
        // Answering Yes to the chip question and starting the reader opens a screen asking for the
        // passport to be held against the phone.
        s = run(NEXT, "tap \"Yes\"", "tap question_nfc_start_button", "screen");
        has(s, "SelectionActivity", "\"Open passport 533380006 at the photo page and hold the back of your phone against it.\"");
        // Next moves one page
        has(run("back", NEXT, "screen"), "\"Question 3 of 3\"");
        // Completes source of funds on its page, then answers No to the chip question from its
        // summary row, leaving all three answered and a single signature asked for.
        run("tap question_source_of_funds_button", "tap \"Share my bank data\"", NEXT, "tap \"Does your passport have the biometric chip symbol?\"", "tap \"No\"", NEXT, NEXT);
        has(screen(), "numbers_tv AppCompatTextView \"3/3\"", "questionnaire_summary_sign_button AppCompatButton \"Tap to sign\"\n");
        s = run("tap questionnaire_summary_sign_button", "draw signaturepad", "tap btn_sign", "screen");
        // One signing leaves 0 signatures and stores the file for party 3021.
        has(backend.questionnaire(302).toString(), "\"signatures\":0", "\"filename\":\"signature-3021.png\"");
    }

    @Test
    public void idCheckOfAnApplicantWithoutADocumentInDateEndsRejected() {
        // A second account is used whose applicant has no document in date; the same start, push
        // and settle steps end with a RED review answer stored for the applicant and the question
        // completed.
        signIn("bob@example.com", "Secret123");
        run("tap \"Verify your identity\"", "tap \"Identity Check\"", "tap \"Please verify your identity with your passport or driving licence.\"",
                "tap question_id_check_start_button");
        settle();
        run("tap \"OK\"", "push type=id-check id=105 questionnaire_id=302 case_id=1", "notification", "wait");
        settle();
        has(backend.data().getAsJsonArray("applicants").toString(), "\"review_answer\":\"RED\"");
        has(value(302, "q302-27"), "\"completed_at\":\"");
    }

    @Test
    public void sourceOfFundsProviderPageSharesOrCancelsAndTheResultReachesTheQuestion() {
        open("Verify your identity", "Identity Check");
        page(3);
        String s = run("tap question_source_of_funds_button", "screen");
        // The provider page carries the questionnaire id as customer_ref and offers a share link;
        // cancelling shows an error toast and stores a cancelled status, while sharing completes
        // and, after settling, marks q302-29 completed.
        has(s, "activity: app.evrinor.incase.sourceoffunds.SourceOfFunds", "customer_ref=302", "link \"Share my bank data\"");
        has(run("tap \"Cancel\"", "screen"), "toast: Source of funds check error, please try again");
        has(backend.sourcesOfFunds().toString(), "\"status\":\"cancelled\"");
        has(run("tap question_source_of_funds_button", "tap \"Share my bank data\"", "screen"), "toast: Source of funds check completed");
        settle();
        has(backend.sourcesOfFunds().toString(), "\"status\":\"shared\"");
        has(value(302, "q302-29"), "\"completed_at\":\"");
    }
}
