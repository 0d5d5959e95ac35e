package app.evrinor.incase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom interface for recycler view click events
 */
public interface SummaryRecyclerViewClickListener {

    /**
     * position is the clicked item's adapter position.
     */
    void onItemClick(View v, int position, RecyclerView recyclerView);
}
