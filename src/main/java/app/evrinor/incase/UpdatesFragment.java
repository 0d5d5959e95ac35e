/*
 * Shows the selected case's completed updates in a swipe-to-refresh list with its own empty-state
 * message. onCreateView binds the views, initialises the view model from the case id in shared
 * preferences, then builds the adapter and observes the completed list, replacing the adapter data
 * on each change. All setup happens in onCreateView, and no completion checks run here. A pull to
 * refresh reloads the case through the view model on a short-lived background thread.
 */
package app.evrinor.incase;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.ui.UpdatesViewAdapter;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;
import app.evrinor.incase.viewmodels.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdatesFragment extends Fragment implements UpdatesViewAdapter.OnItemSelected, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "UpdatesFragment";

    @BindView(R.id.frv_updates_list)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_to_refresh_updates)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_layout)
    LinearLayout emptyView;

    @BindView(R.id.empty_view_text)
    TextView emptyViewText;

    @BindView(R.id.empty_view_text2)
    TextView emptyViewText2;

    @BindView(R.id.no_data_image_view)
    ImageView noDataImageView;

    SimpleColloquialTimeFormatting colloquialTimeFormatting;
    HomeViewModel viewModel;

    UpdatesViewAdapter updatesViewAdapter;

    List<CaseUpdate> updatesDtos = new ArrayList<>();
    public UpdatesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private Parcelable recyclerViewState;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_rv_item, container, false);
        // Must run before initViewModel and initRecyclerView, which use the bound views.
        ButterKnife.bind(this, view);

        // initViewModel has to come first, because initRecyclerView reads viewModel.updates and
        // observes viewModel.completed.
        initViewModel();
        initRecyclerView();

        // The shared layout's empty-state texts are replaced, so this list shows its own message
        // with a blank second line.
        emptyViewText.setText(getString(R.string.nothing_completed_yet_text));
        emptyViewText2.setText("");

        colloquialTimeFormatting = new SimpleColloquialTimeFormatting(getContext());

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.general_accent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        return view;
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        viewModel.init(caseId);
    }

    private void initRecyclerView() {
        // The adapter starts with viewModel.updates, not the completed list; each emission of
        // completed then replaces the data through setUpdates.
        updatesViewAdapter = new UpdatesViewAdapter(UpdatesFragment.this, viewModel.updates.getValue(), getActivity().getApplicationContext());
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(updatesViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        // Tied to the fragment view's lifecycle, so the observer is removed when the view is
        // destroyed.
        viewModel.completed.observe(getViewLifecycleOwner(), completedUpdates -> {
            if (recyclerView.getLayoutManager() != null) {
                recyclerViewState = recyclerView.getLayoutManager()
                        .onSaveInstanceState();
            }
            recyclerView.removeAllViews();
            updatesViewAdapter.setUpdates(completedUpdates);
            updatesViewAdapter.notifyDataSetChanged();
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(
                        recyclerViewState);
            }
            // The count includes the footer row, so fewer than 2 means no completed updates.
            if (updatesViewAdapter.getItemCount() < 2)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        });

        // Below API 23 only the one-argument getColor exists, so the call is chosen by SDK level.
        if (Build.VERSION.SDK_INT < 23)
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text), PorterDuff.Mode.SRC_ATOP);
        else
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text, null), PorterDuff.Mode.SRC_ATOP);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        // scrollListener casts this manager to LinearLayoutManager, so it must stay a
        // LinearLayoutManager.
        recyclerView.setLayoutManager(layoutManager);
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            // Refresh is enabled only while the first row is fully visible, so dragging down
            // mid-list scrolls rather than refreshes.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    };

    @Override
    public void itemSelected(int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadRecyclerViewData();
    }

    private void loadRecyclerViewData() {
        String message = getResources().getString(R.string.loading_data);
        Dialog loadingDialog = DialogUtils.setProgressDialog(getContext(), message);

        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // 0 is the fallback when no case id is stored.
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        // A throwaway single-thread executor runs the reload off the main thread and ends once
        // that single task is done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> viewModel.refreshCaseData(caseId, loadingDialog));
        executorService.shutdown();
        // The spinner stops right away; the progress dialog passed to the view model covers the
        // reload instead.
        swipeRefreshLayout.setRefreshing(false);
    }
}
