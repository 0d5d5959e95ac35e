/*
 * Connects FreeTextFragment's button, text box and progress bar to their views by id when
 * ButterKnife.bind runs, and nulls them on unbind.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FreeTextFragment_ViewBinding implements Unbinder {
  private FreeTextFragment target;

  @UiThread
  public FreeTextFragment_ViewBinding(FreeTextFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws an exception naming the field.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.questionnaire_free_text_et, "field 'editText'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeTextFragment target = this.target;
    // Unbinding twice throws, because the first unbind clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.editText = null;
    target.progressBar = null;
  }
}
