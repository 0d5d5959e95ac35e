package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TodosViewHolder_ViewBinding implements Unbinder {
  private TodosViewHolder target;

  @UiThread
  public TodosViewHolder_ViewBinding(TodosViewHolder target, View source) {
    this.target = target;

    target.itemIcon = Utils.findRequiredViewAsType(source, R.id.iv_update_item_icon, "field 'itemIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_updates_list_title, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.tv_updates_view_list_summary, "field 'summary'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.tv_updates_view_list_created_at, "field 'createdAt'", TextView.class);
    target.actioned = Utils.findRequiredViewAsType(source, R.id.actioned_image_view, "field 'actioned'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodosViewHolder target = this.target;
    // Because target is cleared before the fields, a repeated unbind throws here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemIcon = null;
    target.title = null;
    target.summary = null;
    target.createdAt = null;
    target.actioned = null;
  }
}
