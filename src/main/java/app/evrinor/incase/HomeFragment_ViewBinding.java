/*
 * Binds a HomeFragment's view fields to views found by id in a layout, and makes a click on the
 * case-switch layout open case selection. The constructor must run first. It looks up each
 * required view, and it keeps the clickable view so unbind can later detach its listener. Unbind
 * then nulls the fragment's fields and the stored view, and it fails if called twice.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still remove the click listener after that
   * field is nulled.
   */
  private View switchCaseBtnLayoutView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.homeBg = Utils.findRequiredViewAsType(source, R.id.iv_home_header_background, "field 'homeBg'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.switch_case_btn_layout, "field 'switchCaseBtnLayout' and method 'openCaseSelectionActivity'");
    target.switchCaseBtnLayout = Utils.castView(view, R.id.switch_case_btn_layout, "field 'switchCaseBtnLayout'", ConstraintLayout.class);
    switchCaseBtnLayoutView = view;
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap does not open case selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCaseSelectionActivity();
      }
    });
    target.switchCaseBadgeNumberTv = Utils.findRequiredViewAsType(source, R.id.badge_number, "field 'switchCaseBadgeNumberTv'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_todos_or_updates, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, app.uk.co.incase.mckeowns.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.companyNameTextView = Utils.findRequiredViewAsType(source, R.id.company_name_text, "field 'companyNameTextView'", TextView.class);
    target.caseNameTextView = Utils.findRequiredViewAsType(source, R.id.case_name_text, "field 'caseNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Target is nulled just below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeBg = null;
    target.switchCaseBtnLayout = null;
    target.switchCaseBadgeNumberTv = null;
    target.viewPager = null;
    target.progressBar = null;
    target.companyNameTextView = null;
    target.caseNameTextView = null;

    // Clearing the listener drops the anonymous listener's reference to the fragment.
    switchCaseBtnLayoutView.setOnClickListener(null);
    switchCaseBtnLayoutView = null;
  }
}
