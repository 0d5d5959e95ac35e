/*
 * Connects the fragment's nine annotated fields to views in the inflated layout, matched by id,
 * and clears them again. The constructor looks each view up in source.
 * Utils.findRequiredViewAsType fails if a view is missing or of another type, naming the field in
 * the error. unbind then nulls every field and may be called only once per binding.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class FreeTextRadioMoneyFreeTextFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks a binding that was already released.
   */
  private FreeTextRadioMoneyFreeTextFragment target;

  public FreeTextRadioMoneyFreeTextFragment_ViewBinding(FreeTextRadioMoneyFreeTextFragment target,
      View source) {
    this.target = target;

    // A layout missing any of these ids fails here, at bind time, rather than later with a null
    // field.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.questionFreeTextRadioMoneyFreeTextSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_free_text_radio_money_free_text_radio_selector, "field 'questionFreeTextRadioMoneyFreeTextSegmentedControl'", SegmentedControl.class);
    target.freeTextRadioMoneyFreeTextFreeTextEt = Utils.findRequiredViewAsType(source, R.id.question_free_text_radio_money_free_text_top_et, "field 'freeTextRadioMoneyFreeTextFreeTextEt'", EditText.class);
    target.freeTextRadioMoneyFreeTextMoneyEt = Utils.findRequiredViewAsType(source, R.id.question_free_text_radio_money_free_text_balance_et, "field 'freeTextRadioMoneyFreeTextMoneyEt'", EditText.class);
    target.freeTextRadioMoneyFreeTextFreeText2Et = Utils.findRequiredViewAsType(source, R.id.question_free_text_radio_money_free_text_bottom_et, "field 'freeTextRadioMoneyFreeTextFreeText2Et'", EditText.class);
    target.freeTextRadioMoneyFreeTextCounter = Utils.findRequiredViewAsType(source, R.id.question_frmf_free_text_counter, "field 'freeTextRadioMoneyFreeTextCounter'", TextView.class);
    target.freeTextRadioMoneyFreeText2Counter = Utils.findRequiredViewAsType(source, R.id.question_frmf_free_text2_counter, "field 'freeTextRadioMoneyFreeText2Counter'", TextView.class);
    target.freeTextRadioMoneyFreeTextMoneyLinearLayout = Utils.findRequiredViewAsType(source, R.id.question_free_text_radio_money_free_text_money_layout, "field 'freeTextRadioMoneyFreeTextMoneyLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FreeTextRadioMoneyFreeTextFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Any use of these fields after unbind sees null; the fragment's Next task checks only its
    // three EditText fields for null.
    target.questionNextButton = null;
    target.progressBar = null;
    target.questionFreeTextRadioMoneyFreeTextSegmentedControl = null;
    target.freeTextRadioMoneyFreeTextFreeTextEt = null;
    target.freeTextRadioMoneyFreeTextMoneyEt = null;
    target.freeTextRadioMoneyFreeTextFreeText2Et = null;
    target.freeTextRadioMoneyFreeTextCounter = null;
    target.freeTextRadioMoneyFreeText2Counter = null;
    target.freeTextRadioMoneyFreeTextMoneyLinearLayout = null;
  }
}
