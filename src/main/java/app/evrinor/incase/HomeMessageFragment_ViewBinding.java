/*
 * Assigns eight view fields of HomeMessageFragment from the fragment's inflated view and clears
 * them on unbind. Unbind works only once, because a second call finds no target and throws.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * Unlike an activity binding, it has only the two-argument constructor, because a fragment
 * supplies its own inflated view rather than a window.
 */
public class HomeMessageFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; null marks the binding as spent.
   */
  private HomeMessageFragment target;

  @UiThread
  public HomeMessageFragment_ViewBinding(HomeMessageFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to be present with the given type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_messages, "field 'swipeRefreshLayout'", SwipyRefreshLayout.class);
    target.bottomSheetDialogLayout = Utils.findRequiredViewAsType(source, R.id.framelayout_bottom_sheet, "field 'bottomSheetDialogLayout'", FrameLayout.class);
    target.actionAttachMediaImageButton = Utils.findRequiredViewAsType(source, R.id.ib_action_attach_media, "field 'actionAttachMediaImageButton'", ImageButton.class);
    target.messageRecycleView = Utils.findRequiredViewAsType(source, R.id.home_message_fragment_recycle_view, "field 'messageRecycleView'", RecyclerView.class);
    target.replyEditText = Utils.findRequiredViewAsType(source, R.id.et_reply, "field 'replyEditText'", EditText.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", TextView.class);
    // sendImageRecycleView binds to the attachment_layout id, not to an id matching its own name.
    target.sendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'sendImageRecycleView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking the target into a local lets the field be cleared first while the fields below stay
    // reachable.
    HomeMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields set in the constructor; the two lists must stay in step.
    target.swipeRefreshLayout = null;
    target.bottomSheetDialogLayout = null;
    target.actionAttachMediaImageButton = null;
    target.messageRecycleView = null;
    target.replyEditText = null;
    target.sendButton = null;
    target.sendImageRecycleView = null;
    target.emptyView = null;
  }
}
