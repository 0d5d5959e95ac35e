/*
 * Sets ProcessFragment.recyclerView to the view with id process_recycler_view1 when constructed
 * from the fragment's root view, and sets it back to null in unbind. The binding keeps the
 * fragment until unbind, which may run only once.
 */
package app.evrinor.incase;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the fragment's view field to the inflated layout and clears it again on unbind.
 */
public class ProcessFragment_ViewBinding implements Unbinder {
  private ProcessFragment target;

  @UiThread
  public ProcessFragment_ViewBinding(ProcessFragment target, View source) {
    this.target = target;

    // Butterknife fails here when the layout has no view with this id, so a layout change shows up
    // as soon as the fragment binds.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.process_recycler_view1, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcessFragment target = this.target;
    // target is cleared before the field, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
