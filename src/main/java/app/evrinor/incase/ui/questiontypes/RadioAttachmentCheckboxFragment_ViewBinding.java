/*
 * Connects eight views from an inflated layout to fields of a fragment and later clears them. The
 * constructor looks up each view by its id inside the source view and assigns it to the matching
 * target field. unbind nulls those same fields and drops the target, so each binding can be
 * unbound only once.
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

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class RadioAttachmentCheckboxFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards marks this binding as already cleared.
     */
    private RadioAttachmentCheckboxFragment target;

    public RadioAttachmentCheckboxFragment_ViewBinding(RadioAttachmentCheckboxFragment target, View source) {
        this.target = target;

        // Each lookup is required: if an id is missing from source or the view has the wrong
        // class, it fails with an error naming the quoted field.
        target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.questionRadioAttachmentCheckboxSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_checkbox_selector, "field 'questionRadioAttachmentCheckboxSegmentedControl'", SegmentedControl.class);
        target.questionRadioAttachmentCheckboxDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_checkbox_doc_recycler_view, "field 'questionRadioAttachmentCheckboxDocumentListRecyclerView'", RecyclerView.class);
        target.questionRadioAttachmentCheckboxImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_checkbox_doc_flow_layout, "field 'questionRadioAttachmentCheckboxImageListFlowLayout'", FlowLayout.class);
        target.sendImageRecycleViewRadioAttach = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_attachments_layout, "field 'sendImageRecycleViewRadioAttach'", RecyclerView.class);
        target.radioAttachmentCheckboxAttachButton = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_checkbox_attach_button, "field 'radioAttachmentCheckboxAttachButton'", Button.class);
        target.questionRadioAttachmentCheckboxSelectList = Utils.findRequiredViewAsType(source, R.id.question_radio_attachment_checkbox_cb, "field 'questionRadioAttachmentCheckboxSelectList'", ListView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is nulled so that its view fields can
        // still be cleared below.
        RadioAttachmentCheckboxFragment target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field means the fragment no longer holds references to these views.
        target.questionNextButton = null;
        target.progressBar = null;
        target.questionRadioAttachmentCheckboxSegmentedControl = null;
        target.questionRadioAttachmentCheckboxDocumentListRecyclerView = null;
        target.questionRadioAttachmentCheckboxImageListFlowLayout = null;
        target.sendImageRecycleViewRadioAttach = null;
        target.radioAttachmentCheckboxAttachButton = null;
        target.questionRadioAttachmentCheckboxSelectList = null;
    }
}
