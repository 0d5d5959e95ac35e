/*
 * Binds the views of a RadioFreeTextAttachmentRadioFragment layout to the fragment's fields by
 * resource id, and clears them again on unbind. The constructor performs every lookup immediately,
 * so the root view passed in must hold all nine ids with the expected types, or
 * Utils.findRequiredViewAsType throws and binding stops. unbind nulls each field it set and marks
 * the binding finished, so it may be called once per instance.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioFreeTextAttachmentRadioFragment_ViewBinding implements Unbinder {
  /**
   * Refers to the fragment until unbind; a null value means the bindings were already cleared.
   */
  private RadioFreeTextAttachmentRadioFragment target;

  /**
   * Lookups happen in order, so if one fails the fields assigned before it stay set on the
   * fragment.
   */
  public RadioFreeTextAttachmentRadioFragment_ViewBinding(
      RadioFreeTextAttachmentRadioFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar,
        "field 'progressBar'", ProgressBar.class);
    // The first of two segmented controls in this layout, looked up under the plain selector id.
    target.questionRadioFreeTextAttachmentRadioSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_selector, "field 'questionRadioFreeTextAttachmentRadioSegmentedControl'", SegmentedControl.class);
    target.questionRadioFreeTextAttachmentRadioDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_doc_recycler_view, "field 'questionRadioFreeTextAttachmentRadioDocumentListRecyclerView'", RecyclerView.class);
    target.questionRadioFreeTextAttachmentRadioImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_doc_flow_layout, "field 'questionRadioFreeTextAttachmentRadioImageListFlowLayout'", FlowLayout.class);
    target.radioFreeTextAttachmentRadioSendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_attachments_layout, "field 'radioFreeTextAttachmentRadioSendImageRecycleView'", RecyclerView.class);
    // A second SegmentedControl, under the selector2 id, is kept in its own field apart from the
    // first, so both can be used independently.
    target.questionRadioFreeTextAttachmentRadioSegmentedControl2 = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_selector2, "field 'questionRadioFreeTextAttachmentRadioSegmentedControl2'", SegmentedControl.class);
    target.questionRadioFreeTextAttachmentRadioFreeTextEt = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_et, "field 'questionRadioFreeTextAttachmentRadioFreeTextEt'", EditText.class);
    target.radioFreeTextAttachmentRadioAttachButton = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_radio_attach_button, "field 'radioFreeTextAttachmentRadioAttachButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Copying the target to a local lets this.target be cleared before the fields are reset.
    RadioFreeTextAttachmentRadioFragment target = this.target;
    // Calling unbind twice throws, because the first call already left this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting the fields removes the fragment's hold on views from the discarded layout.
    target.questionNextButton = null;
    target.progressBar = null;
    target.questionRadioFreeTextAttachmentRadioSegmentedControl = null;
    target.questionRadioFreeTextAttachmentRadioDocumentListRecyclerView = null;
    target.questionRadioFreeTextAttachmentRadioImageListFlowLayout = null;
    target.radioFreeTextAttachmentRadioSendImageRecycleView = null;
    target.questionRadioFreeTextAttachmentRadioSegmentedControl2 = null;
    target.questionRadioFreeTextAttachmentRadioFreeTextEt = null;
    target.radioFreeTextAttachmentRadioAttachButton = null;
  }
}
