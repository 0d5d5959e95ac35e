/*
 * Shows one process of a case as a step diagram. The fragment arguments hold a case id and the
 * index of the process within the view model's process list. Each time that list emits, the
 * selected process's synced steps are loaded from Room on a worker thread. The observer then uses
 * StepsModel to turn them, with the start step, into diagram elements, appends a footer and hands
 * the list and the process to the adapter. A tap on a step opens ProcessMessage with that step's
 * fields.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.apimodel.Processes.ProcessElement;
import app.evrinor.incase.apimodel.Processes.ProcessItemType;
import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.apimodel.Processes.StepsModel;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.viewmodels.ProcessViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ProcessFragment extends Fragment implements RecyclerViewClickListener {
    // caseId parameter stored to create fragment
    // processNumber also used to create actual fragment and fetch data for adapter
    private static final String ARG_PARAM1 = "caseId";
    private static final String ARG_PARAM2 = "processNumber";

    /**
     * Passed to the view model's init to choose which case's processes are observed.
     */
    private long caseId;
    /**
     * Index into the observed process list. It is used without a bounds check, so it must be
     * smaller than the list size.
     */
    private int processNumber;

    private ProcessViewModel processViewModel;
    private List<Step> stepList;

    @BindView(R.id.process_recycler_view1)
    RecyclerView recyclerView;

    private ProcessAdapterElement processAdapterElement;


    public ProcessFragment() {}

    // Helper method used to replace constructor
    // Object initialization for argument list
    public static ProcessFragment newInstance(long caseId, int processNumber) {
        ProcessFragment fragment = new ProcessFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, caseId);
        args.putInt(ARG_PARAM2, processNumber);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fetch passed arguments
        if (getArguments() != null) {
            caseId = getArguments().getLong(ARG_PARAM1);
            processNumber = getArguments().getInt(ARG_PARAM2);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //init ProcessAdapterElement and RecyclerView
        processAdapterElement = new ProcessAdapterElement(new ArrayList<>(),this,getActivity().getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(processAdapterElement);
        /* Pass the parent caseId to processViewModel */
        processViewModel = new ViewModelProvider(this).get(ProcessViewModel.class);
        // The view model is reused across configuration changes, and this guard keeps init from
        // running twice for it.
        if (!processViewModel.isInitialized()) processViewModel.init(caseId);

        AppDatabase db = AppDatabase.getDatabase(getActivity().getApplicationContext());

        // send response to UI-components

            processViewModel.getProcessList().observe(getViewLifecycleOwner(), processModels ->
            {

                // The Room query runs on a worker thread. awaitTermination then blocks the
                // observer until stepList has been assigned, so StepsModel below sees the steps
                // for this emission.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    if (processModels != null && !processModels.isEmpty()) {
                        stepList = db.processDao().getSyncStepsForProcess(processModels.get(processNumber).getId());
                    }
                });
                executorService.shutdown();
                try {
                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignored) {}

                recyclerView.removeAllViews();
                StepsModel stepsModel;

/* Convert the synced steps of the selected process to a ProcessElement list */

                    if (processModels != null && !processModels.isEmpty() && processModels.get(processNumber).getStartStep() != null && !processModels.get(processNumber).getStartStep().isEmpty()) {

                        try {
                            //Build the element list from the steps, append a footer and pass it to the adapter
                            stepsModel = new StepsModel(stepList, processModels.get(processNumber).getStartStep());
                            List<ProcessElement> processElementList = stepsModel.getProcessList();
                            // The footer element has no steps. This works because the adapter's
                            // header/footer binding never reads steps.
                            processElementList.add(processElementList.size(), new ProcessElement(null, ProcessItemType.ITEM_FOOTER));
                            // The two-argument addItems also attaches the process, which turns on
                            // read marking in the adapter.
                            processAdapterElement.addItems(processModels.get(processNumber), processElementList);

                        } catch(NullPointerException ignored){}
                    }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_process, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onItemClick(View view, Step step){

        Intent intent = new Intent(getActivity(), ProcessMessage.class);
        intent.putExtra("STEP_MESSAGE", step.getComment());
        intent.putExtra("STEP_STAGE", step.getStage());
        intent.putExtra("STEP_TITLE", step.getName());
        intent.putExtra("STEP_ICON", step.getIcon_code());
        startActivity(intent);
    }
}
