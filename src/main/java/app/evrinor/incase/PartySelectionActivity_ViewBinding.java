/*
 * Fills and clears the two views that PartySelectionActivity reads through @BindView. Both
 * constructors look up the segmented control and the next button by id, and the lookup fails if
 * either view is missing or of the wrong type. unbind nulls both fields and may be called only
 * once; a second call throws.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class PartySelectionActivity_ViewBinding implements Unbinder {
  private PartySelectionActivity target;

  @UiThread
  public PartySelectionActivity_ViewBinding(PartySelectionActivity target) {
    // Searches from the window's decor view, so the layout must already be set, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PartySelectionActivity_ViewBinding(PartySelectionActivity target, View source) {
    this.target = target;

    target.partySelectionSegmentedControl = Utils.findRequiredViewAsType(source, R.id.sc_select_party, "field 'partySelectionSegmentedControl'", SegmentedControl.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_select_party_next, "field 'nextButton'", Button.class);
  }

  @Override
  public void unbind() {
    PartySelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partySelectionSegmentedControl = null;
    target.nextButton = null;
  }
}
