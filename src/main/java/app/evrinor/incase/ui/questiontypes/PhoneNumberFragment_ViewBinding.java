/*
 * Connects PhoneNumberFragment's five view fields to the views of its inflated layout;
 * ButterKnife.bind in the fragment's onCreateView reaches this class. The constructor looks up
 * each view by id under source and casts it, failing with an exception when one is missing or of
 * another type. unbind clears the fields again.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PhoneNumberFragment_ViewBinding implements Unbinder {
  private PhoneNumberFragment target;

  public PhoneNumberFragment_ViewBinding(PhoneNumberFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.questionnaire_free_text_et, "field 'editText'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.commentCheckbox = Utils.findRequiredViewAsType(source, R.id.phone_number_checkbox, "field 'commentCheckbox'", CheckBox.class);
    target.commentEt = Utils.findRequiredViewAsType(source, R.id.phone_number_comment_et, "field 'commentEt'", EditText.class);
  }

  @Override
  public void unbind() {
    PhoneNumberFragment target = this.target;
    // unbind works once per binding; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.editText = null;
    target.progressBar = null;
    target.commentCheckbox = null;
    target.commentEt = null;
  }
}
