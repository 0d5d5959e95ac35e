/*
 * Connects the four widgets of an IdCheckFragment layout to the fragment's fields and releases
 * them again. The constructor looks up each widget in the given root view by resource id and
 * expected type. unbind clears the fields and may run only once per binding.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class IdCheckFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Null afterwards marks this binding as cleared.
   */
  private IdCheckFragment target;

  @UiThread
  public IdCheckFragment_ViewBinding(IdCheckFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.startIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_start_button, "field 'startIdCheckButton'", Button.class);
    target.continueIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_continue_button, "field 'continueIdCheckButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IdCheckFragment target = this.target;
    // A second unbind call fails here, so the fragment's fields are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.startIdCheckButton = null;
    target.continueIdCheckButton = null;
    target.progressBar = null;
  }
}
