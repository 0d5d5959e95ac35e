/*
 * Wires the attachment-checkbox fragment's seven bound fields (Next button, progress bar, two
 * recycler views, flow layout, attach button and choice list) to the views with matching ids in an
 * inflated layout, and nulls them again on unbind.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

public class AttachmentCheckboxFragment_ViewBinding implements Unbinder {
  private AttachmentCheckboxFragment target;

  /**
   * The fields are filled here, so they are usable only after binding. Each lookup throws, naming
   * the field, if its id is absent or the view's class differs from the one requested, such as the
   * flow layout type.
   */
  public AttachmentCheckboxFragment_ViewBinding(AttachmentCheckboxFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.questionAttachmentCheckboxDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_attachment_checkbox_doc_recycler_view, "field 'questionAttachmentCheckboxDocumentListRecyclerView'", RecyclerView.class);
    target.questionAttachmentCheckboxImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_attachment_checkbox_doc_flow_layout, "field 'questionAttachmentCheckboxImageListFlowLayout'", FlowLayout.class);
    target.sendImageRecycleViewAttachCheckbox = Utils.findRequiredViewAsType(source, R.id.question_attachment_checkbox_attachments_layout, "field 'sendImageRecycleViewAttachCheckbox'", RecyclerView.class);
    target.attachmentCheckboxAttachButton = Utils.findRequiredViewAsType(source, R.id.question_attachment_checkbox_attach_button, "field 'attachmentCheckboxAttachButton'", Button.class);
    target.questionAttachmentCheckboxSelectList = Utils.findRequiredViewAsType(source, R.id.question_attachment_checkbox_cb, "field 'questionAttachmentCheckboxSelectList'", ListView.class);
  }

  @Override
  public void unbind() {
    AttachmentCheckboxFragment target = this.target;
    // Unbinding twice throws, since target is cleared on the first call; afterwards the fragment's
    // bound fields are null, so code that touches them after unbind fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.progressBar = null;
    target.questionAttachmentCheckboxDocumentListRecyclerView = null;
    target.questionAttachmentCheckboxImageListFlowLayout = null;
    target.sendImageRecycleViewAttachCheckbox = null;
    target.attachmentCheckboxAttachButton = null;
    target.questionAttachmentCheckboxSelectList = null;
  }
}
