/*
 * Looks up the views of an inflated layout by resource id and assigns them to the matching fields
 * of a RadioFreeTextAttachmentCheckboxFragment, and later sets those fields back to null. The
 * constructor does every lookup at once, so the given root view must already contain all nine ids.
 * Utils.findRequiredViewAsType throws if an id is absent or the view has another type, which stops
 * construction. unbind reverses the binding and may run only once for each instance, because a
 * second call finds the target already cleared.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioFreeTextAttachmentCheckboxFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null here is how a finished unbind is recognised.
   */
  private RadioFreeTextAttachmentCheckboxFragment target;

  /**
   * Fields are assigned in order, so a lookup failure partway leaves the earlier fields already
   * set on the fragment.
   */
  public RadioFreeTextAttachmentCheckboxFragment_ViewBinding(
      RadioFreeTextAttachmentCheckboxFragment target, View source) {
    this.target = target;

    // The quoted field description is only used to word the exception when the view is missing or
    // of the wrong type.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar,
        "field 'progressBar'", ProgressBar.class);
    target.questionRadioFreeTextAttachmentCheckboxSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_selector, "field 'questionRadioFreeTextAttachmentCheckboxSegmentedControl'", SegmentedControl.class);
    target.questionRadioFreeTextAttachmentCheckboxDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_doc_recycler_view, "field 'questionRadioFreeTextAttachmentCheckboxDocumentListRecyclerView'", RecyclerView.class);
    target.questionRadioFreeTextAttachmentCheckboxImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_doc_flow_layout, "field 'questionRadioFreeTextAttachmentCheckboxImageListFlowLayout'", FlowLayout.class);
    // This RecyclerView is found under the attachments_layout id, separate from the document list
    // RecyclerView bound just above.
    target.sendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_attachments_layout, "field 'sendImageRecycleView'", RecyclerView.class);
    target.radioFreeTextAttachmentCheckboxAttachButton = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_attach_button, "field 'radioFreeTextAttachmentCheckboxAttachButton'", Button.class);
    target.questionRadioFreeTextAttachmentCheckboxSelectList = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_cb, "field 'questionRadioFreeTextAttachmentCheckboxSelectList'", ListView.class);
    target.questionRadioFreeTextAttachmentCheckboxFreeTextEt = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_attachment_checkbox_et, "field 'questionRadioFreeTextAttachmentCheckboxFreeTextEt'", EditText.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so its fields can still be cleared after this.target
    // is set to null.
    RadioFreeTextAttachmentCheckboxFragment target = this.target;
    // A second unbind on the same binding throws here, so callers must pair each binding with
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the fragment's references to the old view tree, so it does
    // not keep a discarded layout alive.
    target.questionNextButton = null;
    target.progressBar = null;
    target.questionRadioFreeTextAttachmentCheckboxSegmentedControl = null;
    target.questionRadioFreeTextAttachmentCheckboxDocumentListRecyclerView = null;
    target.questionRadioFreeTextAttachmentCheckboxImageListFlowLayout = null;
    target.sendImageRecycleView = null;
    target.radioFreeTextAttachmentCheckboxAttachButton = null;
    target.questionRadioFreeTextAttachmentCheckboxSelectList = null;
    target.questionRadioFreeTextAttachmentCheckboxFreeTextEt = null;
  }
}
