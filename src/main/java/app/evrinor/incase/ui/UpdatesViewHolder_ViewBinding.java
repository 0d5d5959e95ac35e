/*
 * Connects an UpdatesViewHolder to the views inside an inflated row. The constructor looks up five
 * child views by id, assigns them to the holder's fields, and attaches a debouncing click listener
 * to the row container that forwards taps to messageSelected. unbind undoes this by clearing the
 * fields and detaching the listener, and it may be called only once.
 */
package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpdatesViewHolder_ViewBinding implements Unbinder {
  private UpdatesViewHolder target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was attached to.
   */
  private View view7f0a03f2;

  public UpdatesViewHolder_ViewBinding(final UpdatesViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the quoted field if source has no view
    // with this id, or if that view has another type.
    target.itemIcon = Utils.findRequiredViewAsType(source, R.id.iv_update_item_icon, "field 'itemIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_updates_list_title, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.tv_updates_view_list_summary, "field 'summary'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.tv_updates_view_list_created_at, "field 'createdAt'", TextView.class);
    target.actioned = Utils.findRequiredViewAsType(source, R.id.actioned_image_view, "field 'actioned'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rv_message_item, "method 'messageSelected'");
    view7f0a03f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageSelected(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdatesViewHolder target = this.target;
    // A second call to unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemIcon = null;
    target.title = null;
    target.summary = null;
    target.createdAt = null;
    target.actioned = null;

    view7f0a03f2.setOnClickListener(null);
    view7f0a03f2 = null;
  }
}
