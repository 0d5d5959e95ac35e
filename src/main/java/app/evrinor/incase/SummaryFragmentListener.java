package app.evrinor.incase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks for the summary's sign button state, view pager and item clicks
 */
public interface SummaryFragmentListener {
    /**
     * Called when the sign button should be enabled or disabled.
     */
    void onSignButtonEnabledChange(boolean enabled);

    void onSwipeViewPagerLockedChange(boolean locked);

    /**
     * pagePosition is the page to move to.
     */
    void onViewPagerItemChange(int pagePosition);

    void onItemClick(View view, int position, RecyclerView recyclerView, boolean isSigned);
}
