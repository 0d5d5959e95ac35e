/*
 * Assigns BooleanFragment's three @BindView fields from the inflated layout and clears them again.
 * ButterKnife.bind in onCreateView sets it up. Each lookup is required, so a missing id or a view
 * of the wrong type fails at bind time.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BooleanFragment_ViewBinding implements Unbinder {
  private BooleanFragment target;

  public BooleanFragment_ViewBinding(BooleanFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.booleanButtonYes = Utils.findRequiredViewAsType(source, R.id.questionnaire_boolean_button_yes, "field 'booleanButtonYes'", LinearLayout.class);
    target.booleanButtonNo = Utils.findRequiredViewAsType(source, R.id.questionnaire_boolean_button_no, "field 'booleanButtonNo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BooleanFragment target = this.target;
    // unbind may run only once. A second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.booleanButtonYes = null;
    target.booleanButtonNo = null;
  }
}
