/*
 * Shows video call chat messages as RecyclerView rows inflated from message_item, all of one view
 * type. onBindViewHolder hides the attachment, title and image views, then sets name, initials,
 * linkified body and date, and tints the initials circle with the message colour. The list passed
 * in is kept as given. addMessage appends to it and redraws every row, and a null list counts as
 * empty until the first add creates one.
 */
package app.evrinor.incase.videocall.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;
import app.evrinor.incase.utilities.StringUtils;
import app.evrinor.incase.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SignalMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SignalMessage> messageList;
    private Context context;

    public SignalMessageAdapter(Context context, List<SignalMessage> messageList) {
        this.messageList = messageList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_item, parent, false);
        return new VideoCallMessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoCallMessageViewHolder vh = (VideoCallMessageViewHolder) holder;

        SignalMessage msg = messageList.get(position);

        // Rows are recycled, so each optional view is hidden before this message is applied;
        // otherwise views a previous message showed could stay visible.
        vh.imageAttachmentImageView.setVisibility(View.GONE);
        vh.imageFlowLayout.setVisibility(View.GONE);
        vh.messageSenderImage.setVisibility(View.GONE);
        vh.messageTitleTextView.setVisibility(View.GONE);
        vh.otherAttachmentRecycleView.setVisibility(View.GONE);

        vh.name.setText(msg.getName());

        String s = StringUtils.getStringFirstLetters(msg.getName());

        vh.nameTextViewCircle.setText(s);

        vh.messageBody.setText(msg.getMessageText());
        // Links are added after setText because addLinks scans the text the view holds at that
        // moment.
        vh.messageBody.setOnTouchListener(ViewUtils.getListener());
        LinkifyCompat.addLinks(vh.messageBody, Linkify.ALL);


        vh.messageDate.setText(msg.getDate());


        // Each known drawable kind is tinted through its own API; for any other background nothing
        // is tinted and the sender image stays hidden from the reset above.
        Drawable background = vh.nameTextViewCircle.getBackground();

        if (background instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            // The sender image shows only for local messages, where isRemote is false.
            if (!msg.isRemote()) {
                vh.messageSenderImage.setVisibility(View.VISIBLE);
            }else{
                vh.messageSenderImage.setVisibility(View.GONE);
            }
            shapeDrawable.getPaint().setColor(msg.getColor());
        } else if (background instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            if (!msg.isRemote()) {
                vh.messageSenderImage.setVisibility(View.VISIBLE);
            }else{
                vh.messageSenderImage.setVisibility(View.GONE);
            }
            gradientDrawable.setColor(msg.getColor());
        } else if (background instanceof ColorDrawable) {
            // cast to 'ColorDrawable'
            ColorDrawable colorDrawable = (ColorDrawable) background;
            if (!msg.isRemote()) {
                vh.messageSenderImage.setVisibility(View.VISIBLE);
            }else{
                vh.messageSenderImage.setVisibility(View.GONE);
            }
            colorDrawable.setColor(msg.getColor());
        }


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return messageList == null ? 0 : messageList.size();
    }


    public void addMessage(SignalMessage message){
        if(messageList == null){
            messageList = new ArrayList<>();
        }

        messageList.add(message);
        // Redraws all rows, although only one was appended at the end.
        notifyDataSetChanged();
    }

}
