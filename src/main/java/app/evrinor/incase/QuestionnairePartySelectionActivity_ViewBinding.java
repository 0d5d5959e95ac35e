/*
 * Fills the segmented control and Next button fields of QuestionnairePartySelectionActivity from a
 * view tree, by default the window's decor view, and clears them in unbind. A second unbind
 * throws, because the first one clears the target reference.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class QuestionnairePartySelectionActivity_ViewBinding implements Unbinder {
  private QuestionnairePartySelectionActivity target;

  public QuestionnairePartySelectionActivity_ViewBinding(QuestionnairePartySelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QuestionnairePartySelectionActivity_ViewBinding(QuestionnairePartySelectionActivity target,
      View source) {
    this.target = target;

    // Each view must exist under its id with a matching type, or the lookup fails and names the
    // field.
    target.partySelectionSegmentedControl = Utils.findRequiredViewAsType(source, R.id.sc_select_party, "field 'partySelectionSegmentedControl'", SegmentedControl.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_select_party_next, "field 'nextButton'", Button.class);
  }

  @Override
  public void unbind() {
    QuestionnairePartySelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partySelectionSegmentedControl = null;
    target.nextButton = null;
  }
}
