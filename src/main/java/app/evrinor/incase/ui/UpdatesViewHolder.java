/*
 * Holds the views of one update row; the constructor binds them from the row layout with
 * ButterKnife, and UpdatesViewAdapter fills them in when binding.
 */
package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class UpdatesViewHolder extends RecyclerView.ViewHolder {

    public static final String TAG = app.evrinor.incase.ui.UpdatesViewHolder.class.getSimpleName();

    @BindView(R.id.tv_updates_list_title)
    public TextView title;

    @BindView(R.id.tv_updates_view_list_summary)
    public TextView summary;

    @BindView(R.id.tv_updates_view_list_created_at)
    public TextView createdAt;

    @BindView(R.id.iv_update_item_icon)
    public ImageView itemIcon;

    @BindView(R.id.actioned_image_view)
    public ImageView actioned;

    public UpdatesViewHolder(View view) {
        super(view);
        // Binding runs right after super, so every annotated field is set before the adapter reads
        // it.
        ButterKnife.bind(this, view);
    }

    /**
     * A tap on the icon view calls this method with that view.
     */
    @OnClick(R.id.iv_update_item_icon)
    public void messageSelected(View view) {
    }

}
