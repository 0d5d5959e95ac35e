/*
 * Binds the message row holder for ButterKnife: the constructor finds each of the ten views by ID
 * in the row and assigns it, cast to its type, to the matching public field, and unbind clears
 * them all again. findRequiredViewAsType throws when a view is absent or of another type, naming
 * the quoted field in its message.
 */
package app.evrinor.incase.videocall.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.apmem.tools.layouts.FlowLayout;

public class VideoCallMessageViewHolder_ViewBinding implements Unbinder {
  private VideoCallMessageViewHolder target;

  /**
   * The ID and type used for each field here match the holder's annotations; if one changes
   * without the other, binding fails when the row is created.
   */
  public VideoCallMessageViewHolder_ViewBinding(VideoCallMessageViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.messaging_name_tv, "field 'name'", TextView.class);
    target.messageBody = Utils.findRequiredViewAsType(source, R.id.messaging_message_body_tv, "field 'messageBody'", TextView.class);
    target.messageDate = Utils.findRequiredViewAsType(source, R.id.messaging_date, "field 'messageDate'", TextView.class);
    target.nameTextViewCircle = Utils.findRequiredViewAsType(source, R.id.messaging_name_circle, "field 'nameTextViewCircle'", TextView.class);
    target.messageSenderImage = Utils.findRequiredViewAsType(source, R.id.messaging_send_image, "field 'messageSenderImage'", ImageView.class);
    target.messageTitleTextView = Utils.findRequiredViewAsType(source, R.id.messaging_message_title_tv, "field 'messageTitleTextView'", TextView.class);
    target.imageAttachmentImageView = Utils.findRequiredViewAsType(source, R.id.messaging_image_attachment, "field 'imageAttachmentImageView'", ImageView.class);
    target.imageFlowLayout = Utils.findRequiredViewAsType(source, R.id.messaging_image_flow_layout, "field 'imageFlowLayout'", FlowLayout.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'messageLayout'", LinearLayout.class);
    target.otherAttachmentRecycleView = Utils.findRequiredViewAsType(source, R.id.other_attachment_recycle_view, "field 'otherAttachmentRecycleView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is copied out and the field nulled first, so a second unbind finds null and
    // throws instead of clearing again.
    VideoCallMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every view field on the holder reads null, so the holder must not be used to
    // update the row.
    target.name = null;
    target.messageBody = null;
    target.messageDate = null;
    target.nameTextViewCircle = null;
    target.messageSenderImage = null;
    target.messageTitleTextView = null;
    target.imageAttachmentImageView = null;
    target.imageFlowLayout = null;
    target.messageLayout = null;
    target.otherAttachmentRecycleView = null;
  }
}
