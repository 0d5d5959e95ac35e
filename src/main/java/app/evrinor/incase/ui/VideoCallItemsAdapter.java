/*
 * Supplies a RecyclerView with one row per VideoCall, reusing the document-button row layout and
 * its DocumentButtonsViewHolder. Each bind writes the scheduled date and start time, styles the
 * row with the join caption and call icon, and builds a rectangular background in the action
 * colour. It then rounds that background's corners by row position, so the rows read as one
 * rounded block. Tapping a row passes that call's id to the VideoCallListener, if one is set. The
 * list and the listener are swapped through setters, which do not notify the adapter.
 */
package app.evrinor.incase.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;
import app.evrinor.incase.roommodel.VideoCall;
import app.evrinor.incase.videocall.VideoCallListener;

import java.util.List;

/**
 * Adapter providing video calls to the RecyclerView.
 */
public class VideoCallItemsAdapter extends RecyclerView.Adapter<DocumentButtonsViewHolder> {
    private List<VideoCall> updateVideoCallList;
    private long updateId;
    private VideoCallListener videoCallListener;
    private Context context;

    public VideoCallItemsAdapter(List<VideoCall> updateVideoCallList, long updateId, Context context) {
        this.updateVideoCallList = updateVideoCallList;
        this.updateId = updateId;
        this.context = context;
    }

    @NonNull
    @Override
    public DocumentButtonsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.document_button_list_item, viewGroup, false);
        return new DocumentButtonsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentButtonsViewHolder holder, int position) {
        bindVideoCallHolder(holder, position);
    }

    /**
     * Corner radii are four x/y pairs in this order: top-left, top-right, bottom-right,
     * bottom-left. The first row rounds its top corners, the last row its bottom corners, and a
     * lone row all four, while middle rows stay square. For example, with three items, positions
     * 0, 1 and 2 get top, none and bottom.
     */
    private void setGradient(DocumentButtonsViewHolder holder, int position, GradientDrawable gradientDrawable) {
        if (position == 0) {
            gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
            // This is checked after the top-only radii are set, so in a one-item list, where
            // position 0 is also the last, all four corners end up rounded.
            if (position == getItemCount() - 1) {
                gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
            } else {
                gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
            }
            holder.itemView.setBackground(gradientDrawable);
        } else {
            if (position == getItemCount() - 1) {
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
                holder.itemView.setBackground(gradientDrawable);
            } else {
                holder.itemView.setBackground(gradientDrawable);
            }
        }
    }

    private void bindVideoCallHolder(DocumentButtonsViewHolder videoCallHolder, int position) {
        int offsetPosition = position;
        if (updateVideoCallList != null && !updateVideoCallList.isEmpty()) {
            offsetPosition = position - updateVideoCallList.size();
        }
        //Set the row contents
        List<VideoCall> videoCallList = updateVideoCallList;
        if (videoCallList != null) {
            // Indexed by the adapter position itself, which stays in range because getItemCount
            // reads the size of this same list.
            VideoCall videoCall = videoCallList.get(position);

            String text = "Scheduled at " + videoCall.getDate() + " " + videoCall.getStart_time();
            videoCallHolder.filename.setText(text);

            GradientDrawable gradientDrawable = checkCompletedAt(videoCallHolder, offsetPosition);

            setGradient(videoCallHolder, position, gradientDrawable);

            //Join the call
            videoCallHolder.itemView.setOnClickListener((v) -> {

                if (videoCallListener != null) {
                    videoCallListener.onJoinClick(updateVideoCallList.get(position).getId());
                }
            });
        }
    }

    @NonNull
    private GradientDrawable checkCompletedAt(DocumentButtonsViewHolder videoCallHolder, int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Context.getColor exists only from API 23, so older devices read the colour through
        // Resources.
        if (Build.VERSION.SDK_INT < 23) {
            gradientDrawable.setColor(videoCallHolder.itemView.getContext().getResources().getColor(R.color.action_background));
        } else {
            gradientDrawable.setColor(videoCallHolder.itemView.getContext().getColor(R.color.action_background));
        }
        videoCallHolder.actionTitle.setText(R.string.tap_to_join_text);
        videoCallHolder.completedIcon.setVisibility(View.INVISIBLE);
        videoCallHolder.icon.setImageResource(R.drawable.speaker_call);
        return gradientDrawable;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (updateVideoCallList == null){
            return 0;
        } else {
            return updateVideoCallList.size();
        }
    }

    public void setUpdateVideoCallList(List<VideoCall> videoCallList) {
        updateVideoCallList = videoCallList;
    }

    public void setVideoCallListener(VideoCallListener videoCallListener) {
        this.videoCallListener = videoCallListener;
    }
}
