/*
 * Fills ProcessMessage's five view fields from a view tree and clears them again. The one-argument
 * constructor searches the activity window's decor view, while the two-argument one takes any root
 * view. unbind nulls the fields and can run only once per instance.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProcessMessage_ViewBinding implements Unbinder {
  private ProcessMessage target;

  public ProcessMessage_ViewBinding(ProcessMessage target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProcessMessage_ViewBinding(ProcessMessage target, View source) {
    this.target = target;

    // Each lookup needs a view under that id with the expected type; otherwise it fails, naming
    // the quoted field in its message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.process_message_toolbar, "field 'toolbar'", Toolbar.class);
    target.processStepImage = Utils.findRequiredViewAsType(source, R.id.process_step_message_image, "field 'processStepImage'", ImageView.class);
    target.processStepTitle = Utils.findRequiredViewAsType(source, R.id.process_step_message_title, "field 'processStepTitle'", TextView.class);
    target.processStepStage = Utils.findRequiredViewAsType(source, R.id.process_step_message_stage, "field 'processStepStage'", TextView.class);
    target.processStepComment = Utils.findRequiredViewAsType(source, R.id.process_step_message_comment, "field 'processStepComment'", TextView.class);
  }

  @Override
  public void unbind() {
    ProcessMessage target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.processStepImage = null;
    target.processStepTitle = null;
    target.processStepStage = null;
    target.processStepComment = null;
  }
}
