/*
 * Connects the six bound view fields of FileUploadFragment to views of its inflated layout, found
 * by id, and clears them again on unbind; ButterKnife.bind(this, view) in onCreateView locates
 * this class by its name.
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

public class FileUploadFragment_ViewBinding implements Unbinder {
  private FileUploadFragment target;

  @UiThread
  public FileUploadFragment_ViewBinding(FileUploadFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.questionFileUploadDocumentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_file_upload_doc_recycler_view, "field 'questionFileUploadDocumentListRecyclerView'", RecyclerView.class);
    target.questionFileUploadImageListFlowLayout = Utils.findRequiredViewAsType(source, R.id.question_file_upload_doc_flow_layout, "field 'questionFileUploadImageListFlowLayout'", FlowLayout.class);
    target.questionFileUploadSendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.question_file_upload_attachments_layout, "field 'questionFileUploadSendImageRecycleView'", RecyclerView.class);
    target.fileUploadAttachButton = Utils.findRequiredViewAsType(source, R.id.question_file_upload_attach_button, "field 'fileUploadAttachButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileUploadFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.questionNextButton = null;
    target.progressBar = null;
    target.questionFileUploadDocumentListRecyclerView = null;
    target.questionFileUploadImageListFlowLayout = null;
    target.questionFileUploadSendImageRecycleView = null;
    target.fileUploadAttachButton = null;
  }
}
