/*
 * Holds the views of one message row, so the adapter can fill them without looking each one up on
 * every bind. ButterKnife.bind in the constructor assigns each annotated field the view with the
 * given ID, and a missing or mistyped view makes that fail.
 */
package app.evrinor.incase.videocall.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.apmem.tools.layouts.FlowLayout;

public class VideoCallMessageViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.messaging_name_tv)
    public TextView name;

    @BindView(R.id.messaging_message_body_tv)
    public TextView messageBody;

    @BindView(R.id.messaging_date)
    public TextView messageDate;

    @BindView(R.id.messaging_name_circle)
    public TextView nameTextViewCircle;

    @BindView(R.id.messaging_send_image)
    public ImageView messageSenderImage;

    @BindView(R.id.messaging_message_title_tv)
    public TextView messageTitleTextView;

    @BindView(R.id.messaging_image_attachment)
    public ImageView imageAttachmentImageView;

    @BindView(R.id.messaging_image_flow_layout)
    public FlowLayout imageFlowLayout;

    @BindView(R.id.message_layout)
    public LinearLayout messageLayout;

    @BindView(R.id.other_attachment_recycle_view)
    public RecyclerView otherAttachmentRecycleView;


    public VideoCallMessageViewHolder(View view) {
        super(view);

        // Runs once per holder, when the row is created; the fields stay null until this returns,
        // and recycled rows reuse the same views.
        ButterKnife.bind(this, view);
    }

}
