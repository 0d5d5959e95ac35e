/*
 * Binds ReadConfirmationActivity's confirm button from a view tree, by default the window's decor
 * view, and nulls it in unbind. The target is cleared first, so a repeated unbind throws.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReadConfirmationActivity_ViewBinding implements Unbinder {
  private ReadConfirmationActivity target;

  public ReadConfirmationActivity_ViewBinding(ReadConfirmationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReadConfirmationActivity_ViewBinding(ReadConfirmationActivity target, View source) {
    this.target = target;

    // Fails, naming confirmButton, if the id is missing or the view is not a Button.
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmButton'", Button.class);
  }

  @Override
  public void unbind() {
    ReadConfirmationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.confirmButton = null;
  }
}
