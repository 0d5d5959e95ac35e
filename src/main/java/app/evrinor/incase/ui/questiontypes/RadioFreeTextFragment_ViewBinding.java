/*
 * Assigns the five views of a RadioFreeTextFragment layout to its @BindView fields by resource id,
 * and clears them on unbind. All lookups happen in the constructor and throw if an id is missing
 * or has another view type. unbind may run only once for each binding.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioFreeTextFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private RadioFreeTextFragment target;

  /**
   * The source view must contain every id listed; earlier assignments stay set if a later lookup
   * fails.
   */
  public RadioFreeTextFragment_ViewBinding(RadioFreeTextFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question,
        "field 'questionTextView'", TextView.class);
    target.radioFreeTextEditText = Utils.findRequiredViewAsType(source, R.id.questionnaire_radio_free_text_et, "field 'radioFreeTextEditText'", EditText.class);
    target.questionRadioSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_selector, "field 'questionRadioSegmentedControl'", SegmentedControl.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RadioFreeTextFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the old view tree.
    target.questionNextButton = null;
    target.questionTextView = null;
    target.radioFreeTextEditText = null;
    target.questionRadioSegmentedControl = null;
    target.progressBar = null;
  }
}
