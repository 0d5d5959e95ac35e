/*
 * Binds ViewImageActivity's share button, image and back button from a source view, or from its
 * window's decor view, and nulls them on unbind. The image id comes from com.chaos.view.R, not
 * from this app's R.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ViewImageActivity_ViewBinding implements Unbinder {
  private ViewImageActivity target;

  public ViewImageActivity_ViewBinding(ViewImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ViewImageActivity_ViewBinding(ViewImageActivity target, View source) {
    this.target = target;

    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, com.chaos.view.R.id.image, "field 'image'", ImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.image_back_button, "field 'backButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewImageActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareButton = null;
    target.image = null;
    target.backButton = null;
  }
}
