/*
 * Shows the user's cases and opens one on the home screen, picking it automatically when it can.
 * onCreate decides once whether an automatic open is allowed, from a preference flag and the
 * launch intent, and keeps that decision across recreation through the saved state. It then
 * rebuilds a case list and a parallel title adapter from the view model's live list. Every path
 * into a case goes through openCase, which guards against a second open, stores the id, runs the
 * view model's two blocking loads on a worker thread and then starts HomeActivity.
 */
package app.evrinor.incase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.viewmodels.CaseSelectionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the user's cases. Picking one stores it as SELECTED_CASE_ID, loads its data and opens the
 * home screen. Without an explicit switch (the home menu's switch-case) or a new-case push, the
 * only case, or the case chosen last time, is opened straight away.
 */
public class CaseSelectionActivity extends AppCompatActivity {

    /**
     * Kept in the same order as caseTitlesAdapter, so a list position indexes both.
     */
    private CaseSelectionViewModel viewModel;
    private final List<Case> cases = new ArrayList<>();
    private ArrayAdapter<String> caseTitlesAdapter;
    /**
     * True until the first non-empty case list has been handled; it survives recreation through
     * AUTO_OPEN.
     */
    private boolean autoOpen;
    /**
     * Set by the first openCase call and never cleared, because the activity finishes once the
     * load ends.
     */
    private boolean caseOpening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_selection);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean isSwitchCase = sharedPref.getBoolean("IS_SWITCH_CASE_BUTTON_SELECTED", false);
        // The flag is cleared as soon as it is read, so it affects only this launch and the next
        // plain start may open a case automatically again.
        sharedPref.edit().putBoolean("IS_SWITCH_CASE_BUTTON_SELECTED", false).apply();
        // A push about a new case (requestCode 924) shows the list, so the new case can be picked.
        boolean fromCasePush = getIntent().getIntExtra("requestCode", 0) == 924;
        // After recreation the saved value is used and the intent is not checked again. So if an
        // automatic open was already used (false), a rotation will not trigger another one.
        autoOpen = savedInstanceState != null
                ? savedInstanceState.getBoolean("AUTO_OPEN", false)
                : !isSwitchCase && !fromCasePush;

        ListView caseListView = findViewById(R.id.case_selection_list);
        caseListView.setEmptyView(findViewById(R.id.case_selection_empty_tv));
        caseTitlesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        caseListView.setAdapter(caseTitlesAdapter);
        caseListView.setOnItemClickListener((parent, view, position, id) -> openCase(cases.get(position).getId()));

        viewModel = new ViewModelProvider(this).get(CaseSelectionViewModel.class);
        viewModel.init();
        // Each emission rebuilds both lists from scratch, and a null list is shown as empty.
        // Clearing both first keeps positions aligned for the click listener.
        viewModel.getCaseList().observe(this, caseList -> {
            cases.clear();
            caseTitlesAdapter.clear();
            if (caseList != null) {
                for (Case aCase : caseList) {
                    cases.add(aCase);
                    caseTitlesAdapter.add(aCase.getTitle());
                }
            }
            // autoOpen stays true while the list is empty, so the first non-empty emission
            // decides. It is cleared before opening so later emissions cannot open again.
            if (autoOpen && !cases.isEmpty()) {
                autoOpen = false;
                // 0 when no case was ever chosen. With several cases and nothing stored, no case
                // matches and the list is shown.
                long lastCaseId = sharedPref.getLong("SELECTED_CASE_ID", 0);
                if (cases.size() == 1) {
                    openCase(cases.get(0).getId());
                } else {
                    // With three cases and a stored id of 7, case 7 opens if it is still in the
                    // list. If it has been removed, nothing opens and the user picks from the
                    // list.
                    for (Case aCase : cases) {
                        if (aCase.getId() == lastCaseId) {
                            openCase(lastCaseId);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("AUTO_OPEN", autoOpen);
    }

    /**
     * The choice is committed before the refresh, which reads SELECTED_CASE_ID. The refreshes
     * block, so they run off the main thread behind a progress dialog.
     */
    private void openCase(long caseId) {
        if (caseOpening) {
            return;
        }
        caseOpening = true;
        // commit() writes synchronously, unlike apply(), so the id is stored before the worker
        // thread starts.
        getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("SELECTED_CASE_ID", caseId).commit();

        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.loading_data));
        // Each open gets its own executor. The shutdown below lets the one queued task finish,
        // after which the thread ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            viewModel.refreshDataForCase();
            viewModel.initDataForCase(caseId);
            runOnUiThread(() -> {
                dialog.dismiss();
                Intent intent = new Intent(CaseSelectionActivity.this, HomeActivity.class);
                // finish() follows, so Back from the home screen does not come back to this list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });
        });
        executorService.shutdown();
    }
}
