/*
 * Connects the nine view fields of NfcCheckFragment to views in an inflated layout by id, and
 * clears them on unbind. One of them is the string-typed SegmentedControl. Each lookup needs the
 * view to exist with the stated type; otherwise the constructor throws, with the field name in the
 * message.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class NfcCheckFragment_ViewBinding implements Unbinder {
  private NfcCheckFragment target;

  public NfcCheckFragment_ViewBinding(NfcCheckFragment target, View source) {
    this.target = target;

    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question, "field 'questionTextView'", TextView.class);
    target.questionRequiredTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_required_text, "field 'questionRequiredTextView'", TextView.class);
    target.biometricPassportHintImageView = Utils.findRequiredViewAsType(source, R.id.biometric_passport_hint_iv, "field 'biometricPassportHintImageView'", ImageView.class);
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    // The lookup passes the raw SegmentedControl class, so the field declared as
    // SegmentedControl<String> is assigned without its type argument being checked.
    target.questionNfcSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_selector, "field 'questionNfcSegmentedControl'", SegmentedControl.class);
    target.startNfcButton = Utils.findRequiredViewAsType(source, R.id.question_nfc_start_button, "field 'startNfcButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.nfcLayout = Utils.findRequiredViewAsType(source, R.id.type_nfc_check_layout, "field 'nfcLayout'", ConstraintLayout.class);
    target.nfcMissingLayout = Utils.findRequiredViewAsType(source, R.id.type_nfc_missing_layout, "field 'nfcMissingLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    NfcCheckFragment target = this.target;
    // A second unbind throws. The target is dropped before the fields are cleared, so after unbind
    // the fragment holds null for all nine views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTextView = null;
    target.questionRequiredTextView = null;
    target.biometricPassportHintImageView = null;
    target.questionNextButton = null;
    target.questionNfcSegmentedControl = null;
    target.startNfcButton = null;
    target.progressBar = null;
    target.nfcLayout = null;
    target.nfcMissingLayout = null;
  }
}
