/*
 * Exercises the home screen of a signed-in user's case against the fake backend. It covers the
 * to-do and completed update lists, update details, ratings, the process tab, bottom navigation
 * badges, and the bottom-sheet menu with its information pages, case switching, password change,
 * logout and fingerprint switch. Most tests start from onCase1 and edit backend items when a
 * branch needs them. They then compare the screen text from run with the backend records and local
 * state the app has written.
 */
package app.evrinor.incase;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.ui.UpdateItemsAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen, to-dos, updates, update detail, the process and the menu. */
public class HomeJobsTest extends AppTestBase {

    private String onCase1() {
        signIn("alice@example.com", "Password1");
        // Signs in as the first user and opens the first case, returning the home screen text read
        // after a wait.
        return run("tap \"Purchase of 12 Elm Road\"", "wait", "screen");
    }

    private String menu(String entry) {
        // The menu is opened from the Messages tab, and the bottom sheet is scrolled three times
        // so its lowest entries can be reached. The entry is tapped as given, so callers quote
        // visible labels but pass view ids bare.
        return run("tap \"Messages\"", "tap action_menu", "scroll bottom_sheet_scroll_view", "scroll bottom_sheet_scroll_view",
                "scroll bottom_sheet_scroll_view", "tap " + entry, "screen");
    }

    private static boolean isSet(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static int before(String s, String a, String b) {
        // A negative result means a appears before b in s. For example, with s "xAyB", a "A" at
        // index 1 and b "B" at index 3, the result is -1. A string that is absent has index -1, so
        // it sorts before any string that is present.
        return Integer.compare(s.indexOf(a), s.indexOf(b));
    }

    @Test
    public void homeShowsHeaderTodosNewestFirstCompletedPageAndRefreshes() {
        String s = onCase1();
        assertTrue(s, s.contains("company_name_text AppCompatTextView \"Harbour & Finch Solicitors\""));
        assertTrue(s, s.contains("case_name_text AppCompatTextView \"Purchase of 12 Elm Road\""));
        assertTrue(s, s.contains("\"We need to check your identity before exchange.\""));
        // The (?s) flag lets .* run across line breaks, so the relative-age text can sit anywhere
        // in the multi-line screen dump.
        assertTrue(s, s.matches("(?s).*tv_updates_view_list_created_at AppCompatTextView \"\\d+ days ago\".*"));
        assertTrue(s, before(s, "\"Verify your identity\"", "\"Sign the TR1 transfer deed\"") < 0);
        assertFalse(s, s.contains("\"Your case has moved on\""));
        s = run("tap \"Updates\"", "screen");
        assertTrue(s, s.contains("\"Your case has moved on\""));
        assertFalse(s, s.contains("\"Verify your identity\""));
        // The title is changed on the backend only, so the new title can appear only if the
        // refresh fetches the updates again.
        backend.item("updates", "105").addProperty("title", "Verify your identity today");
        s = run("tap \"To do\"", "refresh swipe_to_refresh_updates", "screen");
        assertTrue(s, s.contains("\"Verify your identity today\""));
    }

    @Test
    public void todoOpensItsDetailWithRowsAndIsMarkedReadOnTheBackend() {
        onCase1();
        String s = run("tap \"Sign the TR1 transfer deed\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
        assertTrue(s, s.contains("tv_sender_name AppCompatTextView \"Jane Harbour\""));
        assertTrue(s, s.contains("tv_message_summary AppCompatTextView \"The transfer deed needs your signature in front of a witness.\""));
        assertTrue(s, s.contains("\"TR1 transfer deed.pdf\""));
        // Opening the to-do must have written read_at back to the backend for that update.
        assertTrue(isSet(backend.item("updates", "103"), "read_at"));
        s = run("back", "tap \"Verify your identity\"", "screen");
        // A to-do backed by a questionnaire shows the questionnaire's title in the document-list
        // row of its detail.
        assertTrue(s, s.contains("tv_document_list_item_filename AppCompatTextView \"Identity Check\""));
    }

    @Test
    public void completedUpdateIsMarkedReadAndTheDetailListStartsEmpty() {
        onCase1();
        // The completed update starts unread, so the later read_at comes from opening it.
        assertFalse(isSet(backend.item("updates", "106"), "read_at"));
        String s = run("tap \"Updates\"", "tap \"Video call with Jane\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.MessageActivity"));
        assertTrue(s, s.contains("\"Tap to join\""));
        assertTrue(isSet(backend.item("updates", "106"), "read_at"));
        // MessageActivity gives its rows' adapter no list until they are read from the database
        assertEquals(0, new UpdateItemsAdapter(null, 103, RuntimeEnvironment.getApplication()).getItemCount());
    }

    @Test
    public void ratingIsStoredOnTheBackend() {
        onCase1();
        String s = run("tap \"Sign the TR1 transfer deed\"", "set rb_rate_message 4", "screen");
        assertTrue(s, s.contains("toast: Thank you, your rating has been submitted."));
        // The rating bar's value is stored on the backend as a number and compared within 0.01.
        assertEquals(4, backend.item("updates", "103").get("rating").getAsFloat(), 0.01);
    }

    @Test
    public void todoWhoseQuestionnaireIsCompletedMovesToTheCompletedPage() {
        String s = onCase1();
        assertTrue(s, s.contains("\"Verify your identity\""));
        // Completing the questionnaire only on the backend means the move between pages can come
        // only from the refresh.
        backend.item("questionnaires", "302").addProperty("completed_at", "2026-12-10T09:00:00.000Z");
        s = run("refresh swipe_to_refresh_updates", "screen");
        assertFalse(s, s.contains("\"Verify your identity\""));
        // The completed page needs one scroll before this update comes into view.
        s = run("tap \"Updates\"", "scroll frv_updates_list", "screen");
        assertTrue(s, s.contains("\"Verify your identity\""));
    }

    @Test
    public void todoWhoseLettersAreAllReadIsCompleted() {
        JsonObject deed = backend.item("documents", "204");
        // The deed gets no signature rows and is already read, so its update counts as done
        // without being opened. A refresh alone must set completed_at.
        deed.getAsJsonObject("actions").add("signatures", new JsonArray());
        deed.addProperty("read_at", "2026-12-10T09:00:00.000Z");
        onCase1();
        run("refresh swipe_to_refresh_updates");
        assertTrue(isSet(backend.item("updates", "109"), "completed_at"));
    }

    @Test
    public void processTabDrawsStepsMarksActiveStepsReadAndOpensAStep() {
        onCase1();
        String s = run("tap \"Process\"", "screen");
        assertTrue(s, before(s, "\"Instruction received\"", "\"Searches ordered\"") < 0);
        // Showing the tab marks the active steps of the first process read on the backend, but
        // leaves the third step unread.
        assertTrue(isSet(backend.item("steps", "p701-s1"), "read_at") && isSet(backend.item("steps", "p701-s2"), "read_at"));
        assertFalse(isSet(backend.item("steps", "p701-s3"), "read_at"));
        s = run("swipe vp_processes", "screen");
        assertTrue(s, s.contains("text_process_double_item_left AppCompatTextView \"Offer checked\""));
        assertTrue(s, s.contains("text_process_double_item_right AppCompatTextView \"Valuation done\""));
        ImageView arrow = phone.top().findViewById(R.id.image_process_arrow_double_left);
        int shadow = ContextCompat.getColor(arrow.getContext(), R.color.item_dark_shadow);
        // The arrow beside the paired steps is tinted with the shadow colour using MULTIPLY.
        // Equality with a freshly built filter of the same colour and mode is the check.
        assertEquals(new PorterDuffColorFilter(shadow, PorterDuff.Mode.MULTIPLY), arrow.getColorFilter());
        s = run("tap \"Offer checked\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ProcessMessage"));
        assertTrue(s, s.contains("process_step_message_comment AppCompatTextView \"We have checked the conditions of the offer.\""));
        assertTrue(s, s.contains("process_step_message_stage AppCompatTextView \"Done\""));
    }

    @Test
    public void processBranchThatRejoinsTheOtherSideIsDrawnAsALine() {
        JsonArray toOfferChecked = new JsonArray();
        toOfferChecked.add("p702-s2");
        // Giving the third step a child that points back at the second step makes the branch
        // rejoin the other side. The two steps are then drawn one after the other instead of as a
        // pair.
        backend.item("steps", "p702-s3").add("children", toOfferChecked);
        onCase1();
        String s = run("tap \"Process\"", "swipe vp_processes", "screen");
        assertTrue(s, s.contains("text_process_item_right AppCompatTextView \"Valuation done\""));
        assertTrue(s, before(s, "\"Valuation done\"", "text_process_single_item AppCompatTextView \"Offer checked\"") < 0 && s.contains("\"Funds requested\""));
    }

    @Test
    public void bottomNavigationBadgesCountAndBackFromMessagesReturnsHome() {
        String s = onCase1();
        int todos = 0, messages = 0, steps = 0;
        JsonObject aCase = backend.item("cases", "1");
        for (JsonElement u : aCase.getAsJsonArray("updates")) {
            if (u.getAsJsonObject().get("todo").getAsInt() == 1 && !isSet(u.getAsJsonObject(), "completed_at")) todos++;
        }
        for (JsonElement m : aCase.getAsJsonArray("messages")) if (!isSet(m.getAsJsonObject(), "read_at")) messages++;
        for (JsonElement p : aCase.getAsJsonArray("processes")) {
            for (JsonElement st : p.getAsJsonObject().getAsJsonArray("steps")) {
                if (st.getAsJsonObject().get("stage").getAsString().equals("active") && !isSet(st.getAsJsonObject(), "read_at")) steps++;
            }
        }
        // Each badge line follows its tab label on the next line of the dump, so the label and
        // count are matched together.
        assertTrue(s, s.contains("\"Home\"\nbottom_navigation_notification AppCompatTextView \"" + todos + "\""));
        assertTrue(s, s.contains("\"Messages\"\nbottom_navigation_notification AppCompatTextView \"" + messages + "\""));
        assertTrue(s, s.contains("\"Process\"\nbottom_navigation_notification AppCompatTextView \"" + steps + "\""));
        s = run("tap \"Process\"", "tap \"Messages\"", "back", "screen");
        // After the Process and Messages tabs have been visited, their badge views have no text.
        // The line ends right after the view's type.
        assertTrue(s, s.contains("\"Process\"\nbottom_navigation_notification AppCompatTextView\n"));
        assertTrue(s, s.contains("\"Messages\"\nbottom_navigation_notification AppCompatTextView\n"));
        assertTrue(s, s.contains("case_name_text AppCompatTextView \"Purchase of 12 Elm Road\""));
    }

    @Test
    public void menuOpensTabsTheOrganisationsTextsAndContacts() {
        onCase1();
        JsonObject info = backend.item("information", "11");
        String s = menu("\"Terms and conditions\"");
        assertTrue(s, s.contains("activity: app.evrinor.incase.InformationActivity"));
        assertTrue(s, s.contains("\"" + info.get("terms_and_conditions").getAsString() + "\""));
        // This entry sits higher in the sheet, so two scrolls are enough here.
        s = run("back", "tap action_menu", "scroll bottom_sheet_scroll_view", "scroll bottom_sheet_scroll_view", "tap \"About InCase\"", "screen");
        assertTrue(s, s.contains("\"" + info.get("about_in_case").getAsString() + "\""));
        s = run("back", "tap action_menu", "tap \"Contact us\"", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.ContactUsActivity"));
        assertTrue(s, s.contains("tv_contact_us_telephone AppCompatTextView \"+44 20 7946 0001\""));
        assertTrue(s, s.contains("tv_contact_us_text AppCompatTextView \"" + info.get("contact_us").getAsString() + "\""));
        s = run("back", "tap action_menu", "tap \"Process\"", "screen");
        assertTrue(s, s.contains("\"Instruction received\""));
        s = run("tap \"Messages\"", "tap action_menu", "tap bottom_sheet_switch_case_button", "screen");
        assertTrue(s, s.contains("activity: app.evrinor.incase.CaseSelectionActivity"));
        // Switching to the second case must reload the header with that case's organisation and
        // name.
        s = run("tap \"Sale of 3 Mill Lane\"", "screen");
        assertTrue(s, s.contains("company_name_text AppCompatTextView \"Northgate Conveyancing\""));
        assertTrue(s, s.contains("case_name_text AppCompatTextView \"Sale of 3 Mill Lane\""));
    }

    @Test
    public void changePasswordRefusesAWrongOneAndLogoutWipesTheDevice() throws Exception {
        onCase1();
        run("token device-1");
        JsonObject alice = backend.item("users", "1");
        menu("bottom_sheet_change_password_button");
        String s = run("type change_password_current wrong", "type change_password_new Newpass12",
                "type change_password_confirm Newpass12", "tap change_password_button", "screen");
        assertTrue(s, s.contains("change_password_error AppCompatTextView"));
        // A wrong current password leaves the backend password unchanged.
        assertEquals("Password1", alice.get("password").getAsString());
        // a refused new password: the backend's own message
        s = run("type change_password_current Password1", "type change_password_new short", "type change_password_confirm short", "tap change_password_button", "screen");
        // The error shown for a too-short password is the backend's message, passed through as it
        // is.
        assertTrue(s, s.contains("change_password_error AppCompatTextView \"The password must be at least 8 characters.\""));
        s = run("type change_password_new Newpass12", "type change_password_confirm Newpass12", "tap change_password_button", "screen");
        assertTrue(s, s.contains("toast: Your password has been changed."));
        assertEquals("Newpass12", alice.get("password").getAsString());
        // The token set earlier must be the one device registered, and logging out must remove it.
        assertEquals(1, alice.getAsJsonArray("devices").size());
        s = run("tap action_menu", "scroll bottom_sheet_scroll_view", "scroll bottom_sheet_scroll_view",
                "scroll bottom_sheet_scroll_view", "tap \"Log out\"", "screen");
        assertTrue(s, s.contains("et_email AppCompatEditText"));
        assertEquals(0, alice.getAsJsonArray("devices").size());
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Room by default refuses queries on the main thread, so the lookup runs on a separate
        // executor. The result is mapped to 0 when the local row for update 103 is gone after
        // logout.
        assertEquals(0, (long) Executors.newSingleThreadExecutor().submit(() -> db.updateDao().getSyncUpdate(103) == null ? 0L : 1L).get());
        s = signIn("alice@example.com", "Newpass12");
        // Either landing page is accepted, because after the new sign-in the app may open a case
        // directly or offer case selection.
        assertTrue(s, s.contains("activity: app.evrinor.incase.HomeActivity") || s.contains("CaseSelectionActivity"));
    }

    @Test
    public void switchCaseButtonIsHiddenForAUserWithOneCase() {
        String s = signIn("bob@example.com", "Secret123");
        assertTrue(s, s.contains("case_name_text AppCompatTextView"));
        // The second user has a single case, so the switch-case layout must not be drawn at all.
        assertFalse(s, s.contains("switch_case_btn_layout"));
    }

    @Test
    public void fingerprintSwitchExplainsWithoutAFingerAndIsStoredWithOne() {
        onCase1();
        String s = menu("enable_fingerprint_switch");
        // With no fingerprint registered, the switch opens an explanatory dialog instead of
        // turning on.
        assertTrue(s, s.contains("alertTitle DialogTitle \"No fingerprint registered\""));
        assertFalse(s, s.contains("enable_fingerprint_switch Switch checked"));
        // The fingerprint command comes before the second tap, after which the switch turns on.
        s = run("tap \"Cancel\"", "fingerprint", "tap enable_fingerprint_switch", "screen");
        assertTrue(s, s.contains("enable_fingerprint_switch Switch checked"));
        Context app = RuntimeEnvironment.getApplication();
        // The switch's state is kept in the app's shared preferences under IS_FINGERPRINT_ENABLED,
        // which defaults to false when absent.
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean("IS_FINGERPRINT_ENABLED", false));
    }
}
