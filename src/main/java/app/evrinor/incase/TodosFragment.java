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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.ui.TodosViewAdapter;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;
import app.evrinor.incase.viewmodels.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TodosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "UpdatesFragment";

    @BindView(R.id.frv_updates_list)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_to_refresh_updates)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty_layout)
    LinearLayout emptyView;

    @BindView(R.id.no_data_image_view)
    ImageView noDataImageView;

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment instance rather
     * than shared with other fragments of the activity.
     */
    private HomeViewModel viewModel;

    /**
     * Scroll position of the layout manager, saved just before the adapter data is replaced and
     * restored right after, so a list change does not jump back to the top.
     */
    private Parcelable recyclerViewState;

    private TodosViewAdapter todosViewAdapter;

    public TodosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // 0 is the fallback when no case id has been stored, and it is passed to the view model
        // unchanged.
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        viewModel.init(caseId);

        AppDatabase db = AppDatabase.getDatabase(getActivity().getApplicationContext());

        // The adapter starts with whatever the LiveData holds at this moment, which is null if
        // nothing has been set yet; the observer below replaces it through setUpdates on every
        // emission.
        todosViewAdapter = new TodosViewAdapter(this, viewModel.todos.getValue(), getActivity().getApplicationContext());

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(todosViewAdapter);

        // Observing with the view lifecycle as owner ties this to the fragment's views, so the
        // callback stops when they are destroyed.
        viewModel.todos.observe(getViewLifecycleOwner(), todos -> {

            // The observer runs on the main thread for each emission, so every update in the list
            // is queued for checking again each time the list changes.
            for (CaseUpdate update : todos) {

                // Each update is queued on the fragment's single background executor, so updates
                // are checked one at a time without blocking the observer thread.
                todoCheckExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long caseUpdateId = update.getId();
                        //check if update is to do and completed
                        String type = update.getType();
                        boolean toDoAndCompleted;

                        // These counts are stored in fields shared by the whole fragment, not in
                        // locals. The executor runs one task at a time, so two
                        // tasks never write them at once.
                        numberOfDocumentsForUpdate = db.documentDao().countNumberOfDocumentsForUpdate(caseUpdateId);
                        numberOfReadDocumentForUpdate = db.documentDao().countNumberOfReadDocumentsForUpdate(caseUpdateId);
                        requiredNumberOfSignaturesForUpdate = db.documentDao().countRequiredSignaturesNumberForUpdate(caseUpdateId);
                        numberOfSignaturesCompletedForUpdate = db.documentDao().countSignaturesCompletedForUpdate(caseUpdateId);
                        numberOfRequiredWitnessSignaturesForUpdate = db.witnessDao().countRequiredWitnessSignaturesNumberForUpdate(caseUpdateId);
                        numberOfCompletedWitnessSignaturesForUpdate = db.witnessDao().countWitnessCompletedSignaturesForUpdate(caseUpdateId);

                        countVideoCallsForUpdate = db.videoCallDao().countVideoCallsForUpdate(caseUpdateId);
                        countEndedVideoCallsForUpdate = db.videoCallDao().countEndedVideoCalls(caseUpdateId);


                        if (requiredNumberOfSignaturesForUpdate == 0) {
                            requiredNumberOfSignaturesForUpdate = db.documentDao().countRequiredSignaturesNumberForUpdate(caseUpdateId);
                        }

                        // Document and witness signatures are pooled: 2 required document
                        // signatures plus 1 witness signature gives totalRequired 3, and with both
                        // documents and the witness signed totalSigned is also 3, which counts as
                        // fully signed.
                        long totalRequired = requiredNumberOfSignaturesForUpdate + numberOfRequiredWitnessSignaturesForUpdate;
                        long totalSigned = numberOfSignaturesCompletedForUpdate + numberOfCompletedWitnessSignaturesForUpdate;

                        numberOfQuestionnairesForUpdate = db.questionnairesDao().countNumberOfQuestionnairesForUpdate(caseUpdateId);
                        numberOfCompletedQuestionnaires = db.questionnairesDao().countCompletedQuestionnairesForUpdate(caseUpdateId);

                        if (numberOfQuestionnairesForUpdate == 0) {
                            numberOfQuestionnairesForUpdate = db.questionnairesDao().countNumberOfQuestionnairesForUpdate(caseUpdateId);
                            numberOfCompletedQuestionnaires = db.questionnairesDao().countCompletedQuestionnairesForUpdate(caseUpdateId);

                        }

                        // Only "videocall" has its own rule; every other type goes through the
                        // combined signature, questionnaire and document test.
                        switch (type) {
                            case "videocall":
                                // A videocall to-do counts as done when the ended calls equal all
                                // calls, which also holds when there are no calls at all (0 == 0).
                                if (countVideoCallsForUpdate == countEndedVideoCallsForUpdate)
                                    toDoAndCompleted = true;
                                else
                                    toDoAndCompleted = false;
                                break;

                            default:
                                // All three parts must hold. If signatures are needed, all must be
                                // signed. If questionnaires exist, all must be done. If documents
                                // exist, either signatures are required and all signed, or none
                                // is required and every document has been read.
                                if ((totalRequired == 0 || (totalRequired > 0 && totalRequired == totalSigned)) &&
                                        (numberOfQuestionnairesForUpdate == 0 || (numberOfQuestionnairesForUpdate > 0 && numberOfQuestionnairesForUpdate == numberOfCompletedQuestionnaires)) &&
                                        (numberOfDocumentsForUpdate == 0 || (numberOfDocumentsForUpdate > 0 && ((totalRequired > 0 && totalRequired == totalSigned)
                                                || (totalRequired == 0 && numberOfReadDocumentForUpdate == numberOfDocumentsForUpdate))))) {
                                    // For example, 3 documents, no required signatures, no
                                    // questionnaires and 3 read documents passes every part; with
                                    // only 2 read, the document part fails.
                                    toDoAndCompleted = true;
                                } else
                                    toDoAndCompleted = false;
                                break;
                        }

                        // Only a completed result writes to the database; an incomplete result
                        // leaves the stored value as it is, so this code never marks a to-do back
                        // as not done.
                        if (toDoAndCompleted == true) {
                            //re-write to do and completed;
                            Date date = new Date();
                            // The completion time is the moment of this check, in milliseconds
                            // since the epoch.
                            db.updateDao().updateToDoAndCompleted(date.getTime(), caseUpdateId);
                        }
                    }
                });
            }

            if (recyclerView.getLayoutManager() != null) {
                recyclerViewState = recyclerView.getLayoutManager()
                        .onSaveInstanceState();
            }
            recyclerView.removeAllViews();
            // The whole list is swapped and a full data set change is signalled, since no per-item
            // difference is computed.
            todosViewAdapter.setUpdates(todos);
            todosViewAdapter.notifyDataSetChanged();
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(
                        recyclerViewState);
            }
            // The count includes the footer row, so fewer than 2 means no to-dos.
            if (todosViewAdapter.getItemCount() < 2)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        });

        // Below API 23 only the one-argument getColor exists; from 23 the theme-aware overload is
        // used. Both tint the empty-state image with the same colour.
        if (Build.VERSION.SDK_INT < 23)
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text), PorterDuff.Mode.SRC_ATOP);
        else
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text, null), PorterDuff.Mode.SRC_ATOP);

    }

    private long numberOfSignaturesCompletedForUpdate;
    private long requiredNumberOfSignaturesForUpdate;
    private long numberOfReadDocumentForUpdate;
    private long numberOfDocumentsForUpdate;
    private long numberOfCompletedWitnessSignaturesForUpdate;
    private long numberOfRequiredWitnessSignaturesForUpdate;
    private long numberOfQuestionnairesForUpdate;
    private long numberOfCompletedQuestionnaires;
    private long countVideoCallsForUpdate;
    private long countEndedVideoCallsForUpdate;

    /**
     * One worker thread, so the queued checks run one after another in submission order. It lives
     * as long as the fragment, not just its view.
     */
    private final ExecutorService todoCheckExecutor = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_rv_item, container, false);
        ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        // Set here, before onActivityCreated adds scrollListener, which casts the layout manager
        // to LinearLayoutManager.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // With the animator removed, data changes redraw rows without any animation.
        recyclerView.setItemAnimator(null);
        new SimpleColloquialTimeFormatting(getContext());

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.general_accent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        return view;
    }

    /**
     * Swipe-to-refresh is enabled only while the first item is fully visible, so dragging down in
     * the middle of the list scrolls it instead of starting a refresh.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    };

    public void updateViewWith(List<CaseUpdate> updatesList) {

    }

    /**
     * Builds an adapter for the given list without attaching it; setTodosViewAdapter below only
     * swaps the field and does not set it on the RecyclerView.
     */
    public TodosViewAdapter createAdapter(List<CaseUpdate> updates) {
        return new TodosViewAdapter(this, updates, getActivity().getApplicationContext());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTodosViewAdapter(TodosViewAdapter todosViewAdapter) {
        this.todosViewAdapter = todosViewAdapter;
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued checks finish but rejects new ones. The observer is bound
        // to the view lifecycle, which ends in onDestroyView before this runs.
        todoCheckExecutor.shutdown();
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
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        // A new single-thread executor per refresh keeps the reload off the main thread; calling
        // shutdown right after execute still lets that one task run, then lets the thread end.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> viewModel.refreshCaseData(caseId, loadingDialog));
        executorService.shutdown();
        // The spinner is stopped at once rather than when the reload finishes; the progress dialog
        // created above is handed to the view model instead.
        swipeRefreshLayout.setRefreshing(false);

    }

}
