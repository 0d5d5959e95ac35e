/*
 * Assigns DateFragment's button, DatePicker and progress bar fields from the inflated layout, and
 * clears them on unbind. Each view is required, so a missing id or a view of the wrong type fails
 * when ButterKnife.bind runs in onCreateView.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DateFragment_ViewBinding implements Unbinder {
  private DateFragment target;

  public DateFragment_ViewBinding(DateFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.datePicker1, "field 'datePicker'", DatePicker.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DateFragment target = this.target;
    // Clearing is allowed only once. A second unbind throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.datePicker = null;
    target.progressBar = null;
  }
}
