/*
 * Backs a RecyclerView of pending attachments: bitmaps show as thumbnails, and PDF, DOC and DOCX
 * entries show as file-type icons. The adapter keeps the caller's list itself, not a copy, so
 * changes made here show through getAttachmentsList and in the caller. Adding or removing an item
 * also shows or hides the RecyclerView passed in, depending on whether any attachment remains.
 */
package app.evrinor.incase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SendImageAdapter extends RecyclerView.Adapter<SendImageAdapter.ViewHolder> {

    private List<AttachmentElement> attachmentsList;
    private LayoutInflater mInflater;
    /**
     * The RecyclerView whose visibility follows the list: visible while items exist, gone when
     * none remain after a removal.
     */
    private RecyclerView imageLayout;

    public SendImageAdapter(Context context, List<AttachmentElement> attachmentsList, RecyclerView imageLayout) {
        this.mInflater = LayoutInflater.from(context);
        this.attachmentsList = attachmentsList;
        this.imageLayout = imageLayout;
    }

    public void addAttachmentElement(AttachmentElement attachmentElement) {
        this.attachmentsList.add(attachmentElement);
        if(attachmentsList != null && attachmentsList.size() != 0) {
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes; the visibility of imageLayout is left unchanged.
     */
    public void clearAttachmentList() {
        this.attachmentsList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.display_send_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       // Type names must match exactly; any other type sets no image on the holder.
       if (attachmentsList.get(position).getType().equals("BITMAP")) {
           holder.image.setImageBitmap(attachmentsList.get(position).getBitmap());
        }else if(attachmentsList.get(position).getType().equals("PDF")){
           holder.image.setImageResource(R.drawable.ic_pdf_file);
       }else if(attachmentsList.get(position).getType().equals("DOC")){
           holder.image.setImageResource(R.drawable.ic_doc_file);
       }else if(attachmentsList.get(position).getType().equals("DOCX")){
           holder.image.setImageResource(R.drawable.ic_docx_file);
       }
       // A tap removes the entry at the position bound here and redraws the whole list, then hides
       // the RecyclerView if the list is now empty.
       holder.removeButton.setOnClickListener(v -> {
            attachmentsList.remove(position);
            notifyDataSetChanged();
            if(attachmentsList != null && attachmentsList.size() != 0) {
                imageLayout.setVisibility(View.VISIBLE);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero for a null list.
        return attachmentsList != null ? attachmentsList.size() : 0;
    }

    public List<AttachmentElement> getAttachmentsList() {
        return this.attachmentsList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView removeButton;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.send_image);
            removeButton = itemView.findViewById(R.id.remove_image);
        }

    }

    /**
     * Callback carrying a tapped view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
