/*
 * Binds RadioFragment's next button, segmented control and progress bar to views found by id in
 * the inflated layout, and unbind clears those fields and the fragment reference.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioFragment_ViewBinding implements Unbinder {
  private RadioFragment target;

  public RadioFragment_ViewBinding(RadioFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes these lookups throw, so binding fails at once.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.questionRadioSelector = Utils.findRequiredViewAsType(source, R.id.question_radio_selector, "field 'questionRadioSelector'", SegmentedControl.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RadioFragment target = this.target;
    // The first unbind nulls target, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.questionRadioSelector = null;
    target.progressBar = null;
  }
}
