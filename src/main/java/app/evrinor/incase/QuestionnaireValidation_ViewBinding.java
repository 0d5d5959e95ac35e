/*
 * Binds QuestionnaireValidation's list view from a view tree, by default the activity's decor
 * view. unbind nulls the field and throws if it is called a second time.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuestionnaireValidation_ViewBinding implements Unbinder {
  private QuestionnaireValidation target;

  public QuestionnaireValidation_ViewBinding(QuestionnaireValidation target) {
    this(target, target.getWindow().getDecorView());
  }

  public QuestionnaireValidation_ViewBinding(QuestionnaireValidation target, View source) {
    this.target = target;

    // Fails with a message naming validationList if the id is missing or the view is not a
    // ListView.
    target.validationList = Utils.findRequiredViewAsType(source, R.id.questionnaire_validation_list, "field 'validationList'", ListView.class);
  }

  @Override
  public void unbind() {
    QuestionnaireValidation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.validationList = null;
  }
}
