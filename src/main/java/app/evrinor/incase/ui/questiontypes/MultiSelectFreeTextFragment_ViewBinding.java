/*
 * Connects MultiSelectFreeTextFragment's five view fields to the views of an inflated layout, and
 * clears them again. The constructor looks up each view by id with its expected type. unbind nulls
 * the same fields and drops the target.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MultiSelectFreeTextFragment_ViewBinding implements Unbinder {
  private MultiSelectFreeTextFragment target;

  public MultiSelectFreeTextFragment_ViewBinding(MultiSelectFreeTextFragment target, View source) {
    this.target = target;

    // Each lookup passes the field's name, which the library uses in its error if the view is
    // missing or has a different type.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question, "field 'questionTextView'", TextView.class);
    target.questionMultiSelectFreeTextSelectList = Utils.findRequiredViewAsType(source, R.id.question_multi_free_text_list_view, "field 'questionMultiSelectFreeTextSelectList'", ListView.class);
    target.multiSelectFreeTextEditText = Utils.findRequiredViewAsType(source, R.id.question_multi_free_text_et, "field 'multiSelectFreeTextEditText'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MultiSelectFreeTextFragment target = this.target;
    // A second unbind call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.questionTextView = null;
    target.questionMultiSelectFreeTextSelectList = null;
    target.multiSelectFreeTextEditText = null;
    target.progressBar = null;
  }
}
