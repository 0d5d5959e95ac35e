/*
 * Connects SignatureCaptureActivity's annotated view fields to the matching views in its layout,
 * and later clears them again when unbind is called.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureCaptureActivity_ViewBinding implements Unbinder {
  private SignatureCaptureActivity target;

  @UiThread
  public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target) {
    // Without an explicit root view, every lookup searches under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field when the id is not found or the
    // view has another type, so the activity never receives a null view from here.
    target.signButton = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'signButton'", Button.class);
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturepad, "field 'signaturePad'", SignaturePad.class);
    target.clearSignaturePad = Utils.findRequiredViewAsType(source, R.id.clear_signature_pad, "field 'clearSignaturePad'", ImageView.class);
    target.signProgressBar = Utils.findRequiredViewAsType(source, R.id.sign_progress_bar, "field 'signProgressBar'", ProgressBar.class);
    target.signAboveTextView = Utils.findRequiredViewAsType(source, R.id.tv_sign_above_here, "field 'signAboveTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureCaptureActivity target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the activity holds none of them after unbinding.
    target.signButton = null;
    target.signaturePad = null;
    target.clearSignaturePad = null;
    target.signProgressBar = null;
    target.signAboveTextView = null;
  }
}
