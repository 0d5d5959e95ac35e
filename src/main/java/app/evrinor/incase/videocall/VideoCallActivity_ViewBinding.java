/*
 * Connects the views of the video call screen to fields of VideoCallActivity and later disconnects
 * them. Construction looks up each view by resource id under a root view, casts it to the expected
 * class and assigns it to the matching field. unbind clears the same fields. The owner keeps this
 * instance and calls unbind once; a second call throws.
 */
package app.evrinor.incase.videocall;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoCallActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind runs; null afterwards marks the bindings as cleared.
   */
  private VideoCallActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set,
   * or the required lookups throw.
   */
  public VideoCallActivity_ViewBinding(VideoCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoCallActivity_ViewBinding(VideoCallActivity target, View source) {
    this.target = target;

    // Through ButterKnife, findRequiredViewAsType throws when the id is missing under source or
    // the view cannot be cast to the given class; the quoted field name appears in that error.
    // Fields are assigned in this order, so a failure partway leaves the earlier fields already
    // set.
    target.recordingLayout = Utils.findRequiredViewAsType(source, R.id.recording_layout, "field 'recordingLayout'", LinearLayout.class);
    target.chatLayout = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'chatLayout'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", ConstraintLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mContainer'", ConstraintLayout.class);
    target.screenShareButtonLayout = Utils.findRequiredViewAsType(source, R.id.screen_share_button_layout, "field 'screenShareButtonLayout'", LinearLayout.class);
    target.screenShareButton = Utils.findRequiredViewAsType(source, R.id.screen_share_button, "field 'screenShareButton'", Button.class);
    // The view with this id must itself be a WebView, because the cast targets WebView.
    target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'mWebViewContainer'", WebView.class);
    target.minimiseViewButton = Utils.findRequiredViewAsType(source, R.id.minimise_view_button_layout, "field 'minimiseViewButton'", LinearLayout.class);
    // Several button fields are bound as layouts or TextViews. Both the layout's elements and the
    // activity's field types must be compatible with the classes named here.
    target.chatButton = Utils.findRequiredViewAsType(source, R.id.chat_button_layout, "field 'chatButton'", ConstraintLayout.class);
    target.badgeNumber = Utils.findRequiredViewAsType(source, R.id.badge_number, "field 'badgeNumber'", TextView.class);
    target.endCallButton = Utils.findRequiredViewAsType(source, R.id.end_call_button, "field 'endCallButton'", TextView.class);
    target.swapCameraButton = Utils.findRequiredViewAsType(source, R.id.swap_camera_button, "field 'swapCameraButton'", ImageButton.class);
    target.audioToggleButton = Utils.findRequiredViewAsType(source, R.id.audio_button, "field 'audioToggleButton'", TextView.class);
    target.videoToggleButton = Utils.findRequiredViewAsType(source, R.id.video_button, "field 'videoToggleButton'", TextView.class);
    target.viewToggleButton = Utils.findRequiredViewAsType(source, R.id.switch_view_button_layout, "field 'viewToggleButton'", LinearLayout.class);
    target.switchViewButton = Utils.findRequiredViewAsType(source, R.id.switch_view_button, "field 'switchViewButton'", Button.class);
    // The small views list is a RecyclerView, so its rows come from an adapter and not from the
    // layout.
    target.smallViewsRecyclerView = Utils.findRequiredViewAsType(source, R.id.small_views_layout, "field 'smallViewsRecyclerView'", RecyclerView.class);
    target.videoCardView = Utils.findRequiredViewAsType(source, R.id.video_card_view, "field 'videoCardView'", CardView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.bottom_buttons_layout, "field 'buttonLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoCallActivity target = this.target;
    // Guards against a repeated unbind. The target is copied into a local and the field is cleared
    // before the views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the view hierarchy; any activity code
    // that reads these fields afterwards sees null.
    target.recordingLayout = null;
    target.chatLayout = null;
    target.emptyView = null;
    target.parentView = null;
    target.mContainer = null;
    target.screenShareButtonLayout = null;
    target.screenShareButton = null;
    target.mWebViewContainer = null;
    target.minimiseViewButton = null;
    target.chatButton = null;
    target.badgeNumber = null;
    target.endCallButton = null;
    target.swapCameraButton = null;
    target.audioToggleButton = null;
    target.videoToggleButton = null;
    target.viewToggleButton = null;
    target.switchViewButton = null;
    target.smallViewsRecyclerView = null;
    target.videoCardView = null;
    target.buttonLayout = null;
  }
}
