/*
 * Wires a DocumentButtonsViewHolder to its item layout. The constructor looks up five child views
 * of the source view by id, checks each one's type, and stores it in the matching holder field.
 * unbind later sets those fields back to null. Binding must come before unbind, and each binding
 * can be unbound only once.
 */
package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DocumentButtonsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind runs; after that, null marks the binding as cleared.
   */
  private DocumentButtonsViewHolder target;

  @UiThread
  public DocumentButtonsViewHolder_ViewBinding(DocumentButtonsViewHolder target, View source) {
    this.target = target;

    // If the layout lacks an id, the lookup throws an exception, and the quoted field text becomes
    // its description.
    target.documentItem = Utils.findRequiredViewAsType(source, R.id.rv_document_item, "field 'documentItem'", ConstraintLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.iv_document_list_icon, "field 'icon'", ImageView.class);
    target.actionTitle = Utils.findRequiredViewAsType(source, R.id.tv_document_list_item_action_title, "field 'actionTitle'", TextView.class);
    target.filename = Utils.findRequiredViewAsType(source, R.id.tv_document_list_item_filename, "field 'filename'", TextView.class);
    target.completedIcon = Utils.findRequiredViewAsType(source, R.id.iv_completed_icon, "field 'completedIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentButtonsViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documentItem = null;
    target.icon = null;
    target.actionTitle = null;
    target.filename = null;
    target.completedIcon = null;
  }
}
