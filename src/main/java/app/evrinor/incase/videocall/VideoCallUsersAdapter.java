package app.evrinor.incase.videocall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows live video views as small tiles; each view is moved into its row's card.
 */
public class VideoCallUsersAdapter extends RecyclerView.Adapter<VideoCallUsersAdapter.ViewHolder> {

	private List<View> viewList;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;

	// data is passed into the constructor
	public VideoCallUsersAdapter(Context context, List<View> viewList) {
		this.mInflater = LayoutInflater.from(context);
		this.viewList = viewList;
	}

	/**
	 * Clears the list in place, so a list passed in by the caller is emptied too.
	 */
	public void clearViewList() {
		if (this.viewList != null) {
			this.viewList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores the caller's list by reference; later outside changes need a notify call.
	 */
	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
		notifyDataSetChanged();
	}

	public List<View> getViewList() {
		return viewList;
	}

	public void addToList(View view) {
		if (viewList == null) {
			viewList = new ArrayList<>();
		}
		viewList.add(view);
		notifyDataSetChanged();
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view =
				mInflater.inflate(R.layout.video_call_small_view_item, parent, false);
		return new ViewHolder(view);
	}

	// moves the video view of each row from its current parent into the row's card
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Views with no parent skip the detach step and are added directly.
		if (this.viewList.get(position).getParent() != null) {
			// A view can have only one parent, so it is detached from its previous container
			// before being added.
			if (this.viewList.get(position).getParent() instanceof ViewGroup) {
				ViewGroup parent =
						(ViewGroup) this.viewList.get(position).getParent();
				parent.removeView(this.viewList.get(position));
			}
		}
		View currentView =
				(View) this.viewList.get(position);
		// Resets params to LinearLayout ones, replacing those of the old parent.
		currentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A recycled card may still hold an earlier view, so it is emptied first.
		holder.cardView.removeAllViews();
		holder.cardView.addView(currentView);
	}

	// total number of rows
	@Override
	public int getItemCount() {
		// Null list counts as zero rows.
		if (this.viewList != null) {
			return viewList.size();
		}
		else return 0;
	}


	// stores and recycles views as they are scrolled off screen
	public static class ViewHolder extends RecyclerView.ViewHolder {
		CardView cardView;

		ViewHolder(View itemView) {
			super(itemView);
			cardView = itemView.findViewById(R.id.video_call_small_layout);
		}
	}

	// sets the listener for click events
	public void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	// callback for clicks on a video view
	public interface ItemClickListener {
		void onVideoViewClick(View view, int position);
	}
}
