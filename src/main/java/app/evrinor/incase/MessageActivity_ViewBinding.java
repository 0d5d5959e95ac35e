/*
 * Binds the views of MessageActivity's layout to thirteen of its fields by id, and clears them
 * again on unbind, in the shape of a ButterKnife Unbinder. The constructor does all lookups at
 * once, so the layout must already be set on the activity when it runs. After that, unbind may be
 * called only once, and afterwards the activity holds no view references through these fields.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target) {
    // With no root given, lookups search the activity's decor view, which contains the whole
    // window's content.
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or the view
    // is not of the given class, so every binding here is mandatory.
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.message_activity_bottom_nav, "field 'bottomNavigation'", AHBottomNavigation.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.message_toolbar, "field 'toolbar'", Toolbar.class);
    target.messageDateTextView = Utils.findRequiredViewAsType(source, R.id.tv_message_date, "field 'messageDateTextView'", TextView.class);
    target.messageSummaryTextView = Utils.findRequiredViewAsType(source, R.id.tv_message_summary, "field 'messageSummaryTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rb_rate_message, "field 'ratingBar'", RatingBar.class);
    target.replyEditText = Utils.findRequiredViewAsType(source, R.id.et_reply, "field 'replyEditText'", EditText.class);
    target.actionAttachMediaImageButton = Utils.findRequiredViewAsType(source, R.id.ib_action_attach_media, "field 'actionAttachMediaImageButton'", ImageButton.class);
    target.documentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_document_list, "field 'documentListRecyclerView'", RecyclerView.class);
    target.questionnairesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_questionnaires_list, "field 'questionnairesListRecyclerView'", RecyclerView.class);
    target.sendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'sendImageRecycleView'", RecyclerView.class);
    target.senderName = Utils.findRequiredViewAsType(source, R.id.tv_sender_name, "field 'senderName'", TextView.class);
    target.toolbarTitleMessageTypeTextView = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title_message_type, "field 'toolbarTitleMessageTypeTextView'", TextView.class);
    // sendButton is bound as a TextView, so the view with id send_button only needs to be a
    // TextView or a subclass of it.
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    // A second call to unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, and the local copy is used for the
    // nulling below.
    this.target = null;

    target.bottomNavigation = null;
    target.toolbar = null;
    target.messageDateTextView = null;
    target.messageSummaryTextView = null;
    target.ratingBar = null;
    target.replyEditText = null;
    target.actionAttachMediaImageButton = null;
    target.documentListRecyclerView = null;
    target.questionnairesListRecyclerView = null;
    target.sendImageRecycleView = null;
    target.senderName = null;
    target.toolbarTitleMessageTypeTextView = null;
    target.sendButton = null;
  }
}
