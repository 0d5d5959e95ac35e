package app.evrinor.incase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.viewmodels.ProcessViewModel;

/**
 * Process tab of a case: one ProcessFragment page per process of the case, in the order of the
 * case's process list, which is also the index each ProcessFragment reads its process by.
 */
public class HomeProcessFragment extends Fragment {

    private ViewPager viewPager;
    private TextView emptyView;
    private ProcessViewModel processViewModel;
    private long caseId;
    private int processCount = 0;
    private int page = 0;

    public HomeProcessFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_process, container, false);
        viewPager = view.findViewById(R.id.vp_processes);
        emptyView = view.findViewById(R.id.tv_no_processes);

        caseId = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0);
        // Reset so that a recreated view starts with no pages until the list arrives.
        processCount = 0;
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The position is the process's index in the case's process list.
                return ProcessFragment.newInstance(caseId, position);
            }

            @Override
            public int getCount() {
                // Must follow the observed list. ViewPager throws if the count changes without
                // notifyDataSetChanged being called.
                return processCount;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        processViewModel = new ViewModelProvider(this).get(ProcessViewModel.class);
        // The ViewModel survives configuration changes, so it is initialised only once.
        if (!processViewModel.isInitialized()) processViewModel.init(caseId);

        // A sync that adds or removes processes changes the number of pages.
        processViewModel.getProcessList().observe(getViewLifecycleOwner(), processes -> {
            processCount = processes != null ? processes.size() : 0;
            viewPager.getAdapter().notifyDataSetChanged();
            emptyView.setVisibility(processCount == 0 ? View.VISIBLE : View.GONE);
            // Applies a page that setPage asked for before the list arrived. For example, page 2
            // waits until at least 3 processes are loaded.
            if (page < processCount) {
                viewPager.setCurrentItem(page);
            }
        });
    }

    /**
     * Shows the process at this index; kept for when the processes arrive later.
     */
    public void setPage(int page) {
        this.page = page;
        // Before onCreateView viewPager is null, so the page is only stored.
        if (viewPager != null && page < processCount) {
            viewPager.setCurrentItem(page);
        }
    }

    public void logMeOut() {
        // processViewModel is set in onActivityCreated, so this must not be called before then.
        processViewModel.logMeOut();
    }
}
