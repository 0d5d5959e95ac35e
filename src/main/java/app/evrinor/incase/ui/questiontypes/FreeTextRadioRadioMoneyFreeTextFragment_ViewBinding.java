/*
 * Connects the views of one inflated question layout to the matching fields of a
 * FreeTextRadioRadioMoneyFreeTextFragment and later releases them. The constructor looks up ten
 * views by resource id in the given root view and writes each one straight into a field of the
 * fragment. unbind reverses this by setting every one of those fields to null. An instance can be
 * unbound once only.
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

public class FreeTextRadioRadioMoneyFreeTextFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were filled in. It becomes null after unbind, and unbind uses that
   * null as its "already cleared" marker.
   */
  private FreeTextRadioRadioMoneyFreeTextFragment target;

  public FreeTextRadioRadioMoneyFreeTextFragment_ViewBinding(
      FreeTextRadioRadioMoneyFreeTextFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view has another type. The
    // quoted field name goes into that error message, so a layout that does not match the fragment
    // is reported here rather than as a later null pointer.
    target.questionNextButton =
        Utils.findRequiredViewAsType(
            source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    // The two segmented controls are resolved from separate ids (the plain one and the one ending
    // in 2), so they remain distinct widgets.
    target.questionFreeTextRadioRadioMoneyFreeTextSegmentedControl =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_selector,
            "field 'questionFreeTextRadioRadioMoneyFreeTextSegmentedControl'",
            segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl.class);
    target.questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2 =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_selector2,
            "field 'questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2'",
            SegmentedControl.class);
    // The money field and the two free-text fields are all EditText, so only their ids tell them
    // apart.
    target.radioFreeTextRadioMoneyFreeTextMoneyEt =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_balance_et,
            "field 'radioFreeTextRadioMoneyFreeTextMoneyEt'",
            EditText.class);
    target.radioFreeTextRadioMoneyFreeTextFreeTextEt =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_et,
            "field 'radioFreeTextRadioMoneyFreeTextFreeTextEt'",
            EditText.class);
    target.radioFreeTextRadioMoneyFreeTextFreeTextEt2 =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_et2,
            "field 'radioFreeTextRadioMoneyFreeTextFreeTextEt2'",
            EditText.class);
    target.radioFreeTextRadioMoneyFreeTextMoneyLinearLayout =
        Utils.findRequiredViewAsType(
            source,
            R.id.question_free_text_radio_radio_money_free_text_money_layout,
            "field 'radioFreeTextRadioMoneyFreeTextMoneyLinearLayout'",
            LinearLayout.class);
    // The two counter TextViews sit beside the two free-text fields; their ids use the short
    // prefix question_frrmf_.
    target.freeTextCounter =
        Utils.findRequiredViewAsType(
            source, R.id.question_frrmf_free_text_counter, "field 'freeTextCounter'", TextView.class);
    target.freeText2Counter =
        Utils.findRequiredViewAsType(
            source, R.id.question_frrmf_free_text2_counter, "field 'freeText2Counter'", TextView.class);
    target.progressBar =
        Utils.findRequiredViewAsType(
            source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FreeTextRadioRadioMoneyFreeTextFragment target = this.target;
    // A second unbind call throws here instead of passing silently, because target was set to null
    // by the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped before the fields are cleared, so this binding no longer points at
    // the fragment once unbind returns.
    this.target = null;

    // The fields are set to null in the same order they were bound, which lets the fragment's
    // views be collected after its view is destroyed.
    target.questionNextButton = null;
    target.questionFreeTextRadioRadioMoneyFreeTextSegmentedControl = null;
    target.questionFreeTextRadioRadioMoneyFreeTextSegmentedControl2 = null;
    target.radioFreeTextRadioMoneyFreeTextMoneyEt = null;
    target.radioFreeTextRadioMoneyFreeTextFreeTextEt = null;
    target.radioFreeTextRadioMoneyFreeTextFreeTextEt2 = null;
    target.radioFreeTextRadioMoneyFreeTextMoneyLinearLayout = null;
    target.freeTextCounter = null;
    target.freeText2Counter = null;
    target.progressBar = null;
  }
}
