/*
 * Connects the next button, option list and progress bar of a MultiSelectFragment layout to its
 * fields by resource id and type. unbind clears all three again and may run only once.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MultiSelectFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  private MultiSelectFragment target;

  @UiThread
  public MultiSelectFragment_ViewBinding(MultiSelectFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.multiSelectList = Utils.findRequiredViewAsType(source, R.id.multi_selection_options_layout2, "field 'multiSelectList'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiSelectFragment target = this.target;
    // Calling unbind a second time throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.multiSelectList = null;
    target.progressBar = null;
  }
}
