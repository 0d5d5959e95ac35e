/*
 * Assigns eighteen view fields of HomeActivity from one view tree and sets them back to null on
 * unbind. Construction does all the lookups at once. Unbind can run only once per binding, because
 * it clears the stored target before nulling the fields.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

/**
 * Binds the activity's view fields to the inflated layout and clears them again on unbind.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are bound; it is null after unbind, which is how a second unbind is
   * detected.
   */
  private HomeActivity target;

  /**
   * Binds against the window's decor view, so the activity's layout must already be set; otherwise
   * the first lookup fails.
   */
  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every id is searched for in the source view; the quoted field name only labels the error
   * raised when a view is missing or has another type.
   */
  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to be present with the given type.
    target.versionNameTv = Utils.findRequiredViewAsType(source, R.id.version_name_tv, "field 'versionNameTv'", TextView.class);
    // The bottom navigation comes from the AHBottomNavigation library, so its lookup checks for
    // that class.
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_nav2, "field 'bottomNavigation'", AHBottomNavigation.class);
    // All the bottom-sheet entries are looked up as LinearLayout, so changing one of them to
    // another view type in the layout breaks binding.
    target.bottomSheetTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_terms_button, "field 'bottomSheetTermsAndConditions'", LinearLayout.class);
    target.bottomSheetAboutUs = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_about_us_button, "field 'bottomSheetAboutUs'", LinearLayout.class);
    target.bottomSheetFindUs = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_find_us_button, "field 'bottomSheetFindUs'", LinearLayout.class);
    target.bottomSheetAboutInCase = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_about_incase_button, "field 'bottomSheetAboutInCase'", LinearLayout.class);
    target.bottomSheetPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_privacy_policy_button, "field 'bottomSheetPrivacyPolicy'", LinearLayout.class);
    target.menuTodoButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_todo_button, "field 'menuTodoButton'", LinearLayout.class);
    target.menuInboxButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_message_button, "field 'menuInboxButton'", LinearLayout.class);
    target.menuProcessButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_process_button, "field 'menuProcessButton'", LinearLayout.class);
    target.menuSendDocumentButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_send_document_button, "field 'menuSendDocumentButton'", LinearLayout.class);
    target.menuSwitchCaseButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_switch_case_button, "field 'menuSwitchCaseButton'", LinearLayout.class);
    target.menuChangePasswordButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_change_password_button, "field 'menuChangePasswordButton'", LinearLayout.class);
    target.menuLogoutButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_logout_button, "field 'menuLogoutButton'", LinearLayout.class);
    target.menuEnableFingerprintButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_enable_fingerprint, "field 'menuEnableFingerprintButton'", LinearLayout.class);
    // The fingerprint entry and its toggle are separate views: the row is a LinearLayout and the
    // toggle is a Switch.
    target.enableFingerprintSwitch = Utils.findRequiredViewAsType(source, R.id.enable_fingerprint_switch, "field 'enableFingerprintSwitch'", Switch.class);
    target.bottomSheetDisableBackground = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_disable_background, "field 'bottomSheetDisableBackground'", LinearLayout.class);
    target.bottomSheetScrollView = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_scroll_view, "field 'bottomSheetScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing the field, so the nulling below still reaches
    // the activity.
    HomeActivity target = this.target;
    // A second call finds the target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared here, so a field added to one list must
    // also be added to the other.
    target.versionNameTv = null;
    target.bottomNavigation = null;
    target.bottomSheetTermsAndConditions = null;
    target.bottomSheetAboutUs = null;
    target.bottomSheetFindUs = null;
    target.bottomSheetAboutInCase = null;
    target.bottomSheetPrivacyPolicy = null;
    target.menuTodoButton = null;
    target.menuInboxButton = null;
    target.menuProcessButton = null;
    target.menuSendDocumentButton = null;
    target.menuSwitchCaseButton = null;
    target.menuChangePasswordButton = null;
    target.menuLogoutButton = null;
    target.menuEnableFingerprintButton = null;
    target.enableFingerprintSwitch = null;
    target.bottomSheetDisableBackground = null;
    target.bottomSheetScrollView = null;
  }
}
