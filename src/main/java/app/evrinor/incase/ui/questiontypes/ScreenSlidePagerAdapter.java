/*
 * Supplies question fragments to a pager from a list set by the caller. Changing the list triggers
 * a refresh, and the adapter also keeps a flag for whether the questionnaire is enabled. A
 * recycler view's layout state can be saved into an instance field and a shared static Bundle.
 */
package app.evrinor.incase.ui.questiontypes;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Screen slides page adapter
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This is null until setQuestionFragmentsList is called. getItem would then throw
     * NullPointerException.
     */
    private List<Fragment> questionFragmentsList;
    /**
     * The flag is only stored and returned here. The adapter itself does not read it.
     */
    private boolean isQuestionnaireEnabled = false;
    private Parcelable recyclerViewState;
    /**
     * The field is static, so the saved Bundle is shared by every adapter instance and replaced on
     * each save.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";


    public ScreenSlidePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setQuestionnaireEnabled(boolean questionnaireEnabled) {
        isQuestionnaireEnabled = questionnaireEnabled;
    }

    public boolean isQuestionnaireEnabled() {
        return isQuestionnaireEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        return questionFragmentsList.get(position);
    }

    @Override
    public int getCount() {
        // Reporting 0 while no list is set keeps the pager from asking for items too early.
        if (questionFragmentsList == null) return 0;
        return questionFragmentsList.size();
    }

    public void setQuestionFragmentsList(List<Fragment> questionFragmentsList) {
        this.questionFragmentsList = questionFragmentsList;
        // The refresh makes the pager re-query getCount and getItem for the new list.
        this.notifyDataSetChanged();
    }

    public void setRecycleViewState(RecyclerView recyclerView) {
        // If no layout manager is set, nothing is saved and both stored states keep their earlier
        // values.
        if (recyclerView.getLayoutManager() != null) {
            this.recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            mBundleRecyclerViewState = new Bundle();
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
        }
    }
}
