/*
 * Wires the UK address fragment's Next button, five address text fields and progress bar to the
 * widgets with matching ids in an inflated layout, and clears those fields again on unbind.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddressUkSplitFragment_ViewBinding implements Unbinder {
  private AddressUkSplitFragment target;

  /**
   * Each lookup throws if its id is missing from source or the view found is of another type, and
   * the message names the field.
   */
  public AddressUkSplitFragment_ViewBinding(AddressUkSplitFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.houseNameOrNumber = Utils.findRequiredViewAsType(source, R.id.question_address_house_number_et, "field 'houseNameOrNumber'", EditText.class);
    target.streetName = Utils.findRequiredViewAsType(source, R.id.question_address_street_et, "field 'streetName'", EditText.class);
    target.locality = Utils.findRequiredViewAsType(source, R.id.question_address_locality_et, "field 'locality'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.question_address_city_et, "field 'city'", EditText.class);
    target.postCode = Utils.findRequiredViewAsType(source, R.id.question_address_postcode_et, "field 'postCode'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AddressUkSplitFragment target = this.target;
    // A second call throws because target is nulled on the first; nulling the fields drops the
    // fragment's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.houseNameOrNumber = null;
    target.streetName = null;
    target.locality = null;
    target.city = null;
    target.postCode = null;
    target.progressBar = null;
  }
}
