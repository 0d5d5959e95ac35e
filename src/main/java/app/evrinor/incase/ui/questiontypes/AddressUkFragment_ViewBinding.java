/*
 * Binds the annotated fields of AddressUkFragment to views in its inflated layout. The constructor
 * finds the button, the four address inputs and the progress bar by id, and unbind sets them all
 * back to null, so later reads of these fields see null. Each binding can be unbound once.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddressUkFragment_ViewBinding implements Unbinder {
  private AddressUkFragment target;

  public AddressUkFragment_ViewBinding(AddressUkFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing from source or
    // the view has another type.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.houseAndStreet = Utils.findRequiredViewAsType(source, R.id.question_address_house_number_et, "field 'houseAndStreet'", EditText.class);
    target.locality = Utils.findRequiredViewAsType(source, R.id.question_address_locality_et, "field 'locality'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.question_address_city_et, "field 'city'", EditText.class);
    target.postCode = Utils.findRequiredViewAsType(source, R.id.question_address_postcode_et, "field 'postCode'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AddressUkFragment target = this.target;
    // Calling unbind again throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.houseAndStreet = null;
    target.locality = null;
    target.city = null;
    target.postCode = null;
    target.progressBar = null;
  }
}
