/*
 * Assigns NINFragment's next button, text field and progress bar from the inflated view by id and
 * type; unbind sets them back to null.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NINFragment_ViewBinding implements Unbinder {
  private NINFragment target;

  public NINFragment_ViewBinding(NINFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.questionnaire_nin_et, "field 'editText'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NINFragment target = this.target;
    // Calling unbind twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.editText = null;
    target.progressBar = null;
  }
}
