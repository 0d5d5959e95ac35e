/*
 * Connects six view fields of QuestionnaireActivityNew, including its view pager and toolbar
 * buttons, to views found by id, and clears them again in unbind.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.evrinor.incase.R;
import app.evrinor.incase.ui.LockableViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuestionnaireActivityNew_ViewBinding implements Unbinder {
  private QuestionnaireActivityNew target;

  public QuestionnaireActivityNew_ViewBinding(QuestionnaireActivityNew target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public QuestionnaireActivityNew_ViewBinding(QuestionnaireActivityNew target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is absent or the view is not of the named
    // type; the quoted field name appears in that message.
    target.questionnaireViewPager = Utils.findRequiredViewAsType(source, R.id.questionnaire_view_pager, "field 'questionnaireViewPager'", LockableViewPager.class);
    target.questionnaireSummarySignButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_summary_sign_button, "field 'questionnaireSummarySignButton'", Button.class);
    target.questionnaireBackButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_back_button, "field 'questionnaireBackButton'", ImageView.class);
    target.questionnaireCloseButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_close_image, "field 'questionnaireCloseButton'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.questionInfoButton = Utils.findRequiredViewAsType(source, R.id.question_info_button, "field 'questionInfoButton'", Button.class);
  }

  @Override
  public void unbind() {
    QuestionnaireActivityNew target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionnaireViewPager = null;
    target.questionnaireSummarySignButton = null;
    target.questionnaireBackButton = null;
    target.questionnaireCloseButton = null;
    target.toolbarTitle = null;
    target.questionInfoButton = null;
  }
}
