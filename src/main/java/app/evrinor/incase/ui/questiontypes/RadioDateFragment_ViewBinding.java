/*
 * Connects RadioDateFragment's annotated fields to the views in an inflated layout, and later
 * clears them. The constructor looks up each id in the given source view and casts it to the
 * field's type, and unbind nulls those fields and drops the fragment reference.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioDateFragment_ViewBinding implements Unbinder {
  private RadioDateFragment target;

  public RadioDateFragment_ViewBinding(RadioDateFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the source view or the view has
    // another type, so a layout without these views fails at bind time.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question, "field 'questionTextView'", TextView.class);
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.datePicker, "field 'datePicker'", DatePicker.class);
    target.questionRadioDateSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_date_selector, "field 'questionRadioDateSegmentedControl'", SegmentedControl.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RadioDateFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.questionTextView = null;
    target.datePicker = null;
    target.questionRadioDateSegmentedControl = null;
    target.progressBar = null;
  }
}
