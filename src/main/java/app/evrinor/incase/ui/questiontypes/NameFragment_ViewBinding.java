/*
 * Connects the six view fields of NameFragment to views in an inflated layout by id, and clears
 * them again on unbind. Each lookup needs the view to exist with the given type; otherwise the
 * constructor throws, with the field name in the message.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NameFragment_ViewBinding implements Unbinder {
  private NameFragment target;

  public NameFragment_ViewBinding(NameFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.question_name_title_et, "field 'title'", EditText.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.question_name_et, "field 'firstName'", EditText.class);
    target.middleName = Utils.findRequiredViewAsType(source, R.id.question_middle_name_et, "field 'middleName'", EditText.class);
    target.surName = Utils.findRequiredViewAsType(source, R.id.question_last_name_et, "field 'surName'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NameFragment target = this.target;
    // A second unbind is rejected. The target reference is dropped first, then every view field on
    // the fragment is set to null, which the fragment's null checks on its text fields test for.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.title = null;
    target.firstName = null;
    target.middleName = null;
    target.surName = null;
    target.progressBar = null;
  }
}
