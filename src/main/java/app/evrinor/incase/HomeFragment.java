/*
 * Builds the home screen of the selected case from several sources. The view model supplies the
 * case title and the sum of outstanding updates, the case repository supplies the number of cases,
 * and a one-off background query supplies the organisation name. ButterKnife binds the views in
 * onCreateView, and onActivityCreated, which runs after it, starts all the observers.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.roommodel.Organisation;
import app.evrinor.incase.viewmodels.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Executors;

/**
 * Home tab of a case: a header with the organisation and case name, the switch-case button with
 * the number of outstanding updates in the user's other cases, and a pager of the case's to-dos
 * (page 0) and updates (page 1).
 */
public class HomeFragment extends Fragment {

    /**
     * ButterKnife.bind fills these fields in onCreateView; they are null before then.
     */
    @BindView(R.id.iv_home_header_background)
    ImageView homeBg;
    @BindView(R.id.switch_case_btn_layout)
    ConstraintLayout switchCaseBtnLayout;
    @BindView(R.id.badge_number)
    TextView switchCaseBadgeNumberTv;
    @BindView(R.id.vp_todos_or_updates)
    ViewPager viewPager;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.company_name_text)
    TextView companyNameTextView;
    @BindView(R.id.case_name_text)
    TextView caseNameTextView;

    private HomeViewModel viewModel;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        // FragmentStatePagerAdapter creates a page's fragment when needed and saves its state when
        // the page is dropped, so getItem must return a new instance on each call.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // With a count of 2, position 0 is the to-dos page and position 1 the updates
                // page.
                return position == 0 ? new TodosFragment() : new UpdatesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.home_todos_tab : R.string.home_updates_tab);
            }
        });
        TabLayout tabLayout = view.findViewById(R.id.home_tabs);
        // The tabs take their titles from getPageTitle, so tab text and page order stay in step.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // 0 when no case has been selected yet.
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.init(caseId);

        // The spinner stays visible until a non-null case arrives; a null case leaves it showing.
        progressBar.setVisibility(View.VISIBLE);
        viewModel.aCase.observe(getViewLifecycleOwner(), aCase -> {
            if (aCase != null) {
                caseNameTextView.setText(aCase.getTitle());
                progressBar.setVisibility(View.GONE);
            }
        });

        // as the menu's switch-case entry: offered only when the user has more than one case
        DeskDrawer.getInstance(getActivity().getApplication()).getAllCases().observe(getViewLifecycleOwner(),
                cases -> switchCaseBtnLayout.setVisibility(cases.size() > 1 ? View.VISIBLE : View.GONE));

        viewModel.getSumOfOutstandingUpdates().observe(getViewLifecycleOwner(), sum -> {
            // A null or zero sum hides the badge; for example, 3 outstanding updates show "3".
            if (sum != null && sum > 0) {
                switchCaseBadgeNumberTv.setText(String.valueOf(sum));
                switchCaseBadgeNumberTv.setVisibility(View.VISIBLE);
            } else {
                switchCaseBadgeNumberTv.setVisibility(View.GONE);
            }
        });

        // The organisation is stored by the case-list sync; it is read once, off the main thread.
        AppDatabase db = AppDatabase.getDatabase(getActivity().getApplicationContext());
        // Runs on its own thread because the DAO call is synchronous.
        Executors.newSingleThreadExecutor().execute(() -> {
            Organisation organisation = db.informationDao().getSyncOrganisationForCase(caseId);
            // The fragment may be detached by the time the query returns; getActivity is then null
            // and nothing is shown.
            if (organisation != null && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (companyNameTextView != null) {
                        companyNameTextView.setText(organisation.getName());
                    }
                });
            }
        });
    }

    /**
     * Same as the home menu's switch-case entry: refresh the case list, mark the switch so case
     * selection shows the list, and leave home.
     */
    @OnClick(R.id.switch_case_btn_layout)
    public void openCaseSelectionActivity() {
        DeskDrawer.getInstance(getActivity().getApplication()).refreshCasesForUser(null);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The flag is written with apply, so it may reach disk after the next activity starts, but
        // reads from memory already see it.
        sharedPref.edit().putBoolean("IS_SWITCH_CASE_BUTTON_SELECTED", true).apply();
        Intent intent = new Intent(getActivity().getApplicationContext(), CaseSelectionActivity.class);
        // CLEAR_TOP brings an existing case-selection instance forward by removing the activities
        // above it; finishing this activity also takes home off the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Page 0 is the to-dos page and page 1 the updates page; the view must already have been
     * created.
     */
    public void setPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Delegates to the view model, which exists only after onActivityCreated.
     */
    public void logMeOut() {
        viewModel.logMeOut();
    }
}
