/*
 * Binds the six views of the bank-details layout into BankFragment's fields by id, and clears them
 * again on unbind. Each lookup uses findRequiredViewAsType, which fails at bind time if a view is
 * missing or has another type. A layout change must therefore keep these ids and widget types.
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

public class BankFragment_ViewBinding implements Unbinder {
  private BankFragment target;

  @UiThread
  public BankFragment_ViewBinding(BankFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.accountNumber = Utils.findRequiredViewAsType(source, R.id.question_account_number_et, "field 'accountNumber'", EditText.class);
    target.sortCode1 = Utils.findRequiredViewAsType(source, R.id.question_sort_code_1_et, "field 'sortCode1'", EditText.class);
    target.sortCode2 = Utils.findRequiredViewAsType(source, R.id.question_sort_code_2_et, "field 'sortCode2'", EditText.class);
    target.sortCode3 = Utils.findRequiredViewAsType(source, R.id.question_sort_code_3_et, "field 'sortCode3'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankFragment target = this.target;
    // A second unbind throws. After the first, the fragment's view fields are null, which the
    // click worker checks before reading them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.accountNumber = null;
    target.sortCode1 = null;
    target.sortCode2 = null;
    target.sortCode3 = null;
    target.progressBar = null;
  }
}
