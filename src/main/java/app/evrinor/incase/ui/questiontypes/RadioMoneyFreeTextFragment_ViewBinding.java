/*
 * Connects each view field of RadioMoneyFreeTextFragment to its view in the inflated layout, found
 * by ID and cast to the field's type. ButterKnife.bind(this, view) in the fragment's onCreateView
 * sets this up, and unbind() clears those same fields and the reference to the fragment.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioMoneyFreeTextFragment_ViewBinding implements Unbinder {
  private RadioMoneyFreeTextFragment target;

  /**
   * Each lookup fails if its ID is missing from source or the view has a different type, and the
   * quoted field name goes into the error.
   */
  public RadioMoneyFreeTextFragment_ViewBinding(RadioMoneyFreeTextFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.questionRadioMoneyFreeTextSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_money_free_text_selector, "field 'questionRadioMoneyFreeTextSegmentedControl'", SegmentedControl.class);
    target.radioMoneyFreeTextMoneyEt = Utils.findRequiredViewAsType(source, R.id.question_radio_money_free_text_balance_et, "field 'radioMoneyFreeTextMoneyEt'", EditText.class);
    target.radioMoneyFreeTextFreeTextEt = Utils.findRequiredViewAsType(source, R.id.question_radio_money_free_text_et, "field 'radioMoneyFreeTextFreeTextEt'", EditText.class);
    target.radioMoneyFreeTextMoneyLinearLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_money_free_text_money_layout, "field 'radioMoneyFreeTextMoneyLinearLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RadioMoneyFreeTextFragment target = this.target;
    // A second unbind() throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the null checks in the fragment's Next handler skip the amount and text fields.
    target.questionNextButton = null;
    target.questionRadioMoneyFreeTextSegmentedControl = null;
    target.radioMoneyFreeTextMoneyEt = null;
    target.radioMoneyFreeTextFreeTextEt = null;
    target.radioMoneyFreeTextMoneyLinearLayout = null;
    target.progressBar = null;
  }
}
