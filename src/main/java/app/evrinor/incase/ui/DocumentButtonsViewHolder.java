/*
 * Holds the views of one list row, bound once when the holder is created so the adapter can reuse
 * them for each row it shows.
 */
package app.evrinor.incase.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Holds the views of one document, questionnaire or video call row of an update.
 */
public class DocumentButtonsViewHolder extends RecyclerView.ViewHolder {

  /**
   * ButterKnife writes these fields from generated code, so they cannot be private; the adapter
   * reads them directly.
   */
  @BindView(R.id.rv_document_item)
  public ConstraintLayout documentItem;
  @BindView(R.id.iv_document_list_icon)
  public ImageView icon;
  @BindView(R.id.tv_document_list_item_action_title)
  public TextView actionTitle;
  @BindView(R.id.tv_document_list_item_filename)
  public TextView filename;
  @BindView(R.id.iv_completed_icon)
  public ImageView completedIcon;

  public DocumentButtonsViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
