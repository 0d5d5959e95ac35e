/*
 * Connects the fragment's eight @BindView fields to views in an inflated layout and clears them
 * again. The constructor looks up each id in source and casts the view to the field's type,
 * failing when a view is missing or has another type. unbind nulls the same eight fields and may
 * run only once per binding.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioAttachmentRadioFragment_ViewBinding implements Unbinder {
  private RadioAttachmentRadioFragment target;

  /**
   * ButterKnife.bind in the fragment's onCreateView reaches this constructor, which runs on the UI
   * thread.
   */
  @UiThread
  public RadioAttachmentRadioFragment_ViewBinding(RadioAttachmentRadioFragment target,
      View source) {
    this.target = target;

    // The string argument names the field in the error thrown when the id is missing or the type
    // differs.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.questionRadioAttachmentRadioSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_selector, "field 'questionRadioAttachmentRadioSegmentedControl'", SegmentedControl.class);
    target.questionRadioAttachmentRadioDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_doc_recycler_view, "field 'questionRadioAttachmentRadioDocumentListRecyclerView'", RecyclerView.class);
    target.questionRadioAttachmentRadioImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_doc_flow_layout, "field 'questionRadioAttachmentRadioImageListFlowLayout'", FlowLayout.class);
    target.radioAttachmentRadioSendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_attachments_layout, "field 'radioAttachmentRadioSendImageRecycleView'", RecyclerView.class);
    target.questionRadioAttachmentRadioSegmentedControl2 = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_selector2, "field 'questionRadioAttachmentRadioSegmentedControl2'", SegmentedControl.class);
    target.radioAttachmentRadioAttachButton = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_radio_attach_button, "field 'radioAttachmentRadioAttachButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioAttachmentRadioFragment target = this.target;
    // A second unbind throws, because target was already cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a repeated call cannot reach the
    // fragment.
    this.target = null;

    target.questionNextButton = null;
    target.progressBar = null;
    target.questionRadioAttachmentRadioSegmentedControl = null;
    target.questionRadioAttachmentRadioDocumentListRecyclerView = null;
    target.questionRadioAttachmentRadioImageListFlowLayout = null;
    target.radioAttachmentRadioSendImageRecycleView = null;
    target.questionRadioAttachmentRadioSegmentedControl2 = null;
    target.radioAttachmentRadioAttachButton = null;
  }
}
