package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Holds views in layout for RecyclerView
 */
public class TodosViewHolder extends RecyclerView.ViewHolder {
  public static final String TAG = "TodosViewHolder";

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

  public TodosViewHolder (View itemView) {
    super(itemView);
    // The view fields stay null until this call returns.
    ButterKnife.bind(this, itemView);
  }
}
