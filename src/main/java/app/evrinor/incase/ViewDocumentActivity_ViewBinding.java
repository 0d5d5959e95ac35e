/*
 * Assigns ViewDocumentActivity's five view fields by looking up their ids under a source view, and
 * clears them again on unbind. The one-argument constructor searches the window's decor view, so
 * it needs the content view set first. findRequiredViewAsType fails when a view is missing or has
 * the wrong type.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;

public class ViewDocumentActivity_ViewBinding implements Unbinder {
  private ViewDocumentActivity target;

  public ViewDocumentActivity_ViewBinding(ViewDocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ViewDocumentActivity_ViewBinding(ViewDocumentActivity target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfview_document, "field 'pdfView'", PDFView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_singing_view_doc_next, "field 'nextButton'", Button.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", ImageView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pg_view_document, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ViewDocumentActivity target = this.target;
    // unbind works only once. The first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object is still referenced.
    target.pdfView = null;
    target.nextButton = null;
    target.shareButton = null;
    target.saveButton = null;
    target.progressBar = null;
  }
}
