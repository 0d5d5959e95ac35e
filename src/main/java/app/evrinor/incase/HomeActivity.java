/*
 * Runs the home screen. A bottom navigation bar swaps one fragment container between a to-do
 * fragment, a messaging fragment and a process fragment. A bottom sheet, hidden at start, serves
 * as a menu for information screens, case switching, password change, the fingerprint setting and
 * logout. On creation the activity wires the sheet and its buttons, observes repository LiveData
 * to keep counts on the tabs and menu badges, and refreshes case, messaging and process data on a
 * background thread behind a progress dialog, unless the launch intent carries the notification
 * request code. In onStart and onNewIntent it reads notification extras, looks up the related
 * update in the local database, refreshes data, and then opens a message screen or moves to the
 * matching tab. One shared preferences file links these steps, above all the SELECTED_CASE_ID key.
 */
package app.evrinor.incase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.Process;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.utilities.ChangePasswordDialog;
import app.evrinor.incase.utilities.DialogUtils;
import app.evrinor.incase.utilities.OrgIdentifier;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Acts as the tab listener for the bottom navigation and as the interaction listener for the
 * messaging fragment.
 */
public class HomeActivity extends AppCompatActivity implements AHBottomNavigation.OnTabSelectedListener, HomeMessageFragment.OnHomeMessageFragmentInteractionListener {

    private static final String TAG = "HomeActivity";

    /**
     * Window in milliseconds for the double back press. A second press within 2000 ms of the first
     * exits the app.
     */
    private final static int TIME_INTERVAL = 2000;
    /**
     * initFragments creates these three fragments once, and onTabSelected reuses them, so each tab
     * switch puts back the same instance.
     */
    private HomeFragment homeFragment;
    private HomeMessageFragment homeMessageFragment;
    private HomeProcessFragment homeProcessFragment;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mBackPressed;
    private LinearLayout bottomSheetLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Update id taken from a notification. It stays 0 until a notification sets it, and the
     * startup refresh also reads it.
     */
    private long longId = 0;
    /**
     * Written only on the process notification path and read on the UI thread right after.
     */
    private List<Process> processList = null;
    /**
     * This field and the case, id and type fields below are assigned on background executor
     * threads.
     */
    private CaseUpdate caseUpdate;
    private String updateId;
    private String updateType;
    private long caseId;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Progress dialog shown by whichever refresh path ran last. onDestroy dismisses it if the
     * activity is not finishing.
     */
    private Dialog dialog = null;

    @BindView(R.id.version_name_tv)
    TextView versionNameTv;
    @BindView(R.id.bottom_nav2)
    AHBottomNavigation bottomNavigation;
    @BindView(R.id.bottom_sheet_terms_button)
    LinearLayout bottomSheetTermsAndConditions;
    @BindView(R.id.bottom_sheet_about_us_button)
    LinearLayout bottomSheetAboutUs;
    @BindView(R.id.bottom_sheet_find_us_button)
    LinearLayout bottomSheetFindUs;
    @BindView(R.id.bottom_sheet_about_incase_button)
    LinearLayout bottomSheetAboutInCase;
    @BindView(R.id.bottom_sheet_privacy_policy_button)
    LinearLayout bottomSheetPrivacyPolicy;
    @BindView(R.id.bottom_sheet_todo_button)
    LinearLayout menuTodoButton;
    @BindView(R.id.bottom_sheet_message_button)
    LinearLayout menuInboxButton;
    @BindView(R.id.bottom_sheet_process_button)
    LinearLayout menuProcessButton;
    @BindView(R.id.bottom_sheet_send_document_button)
    LinearLayout menuSendDocumentButton;
    @BindView(R.id.bottom_sheet_switch_case_button)
    LinearLayout menuSwitchCaseButton;
    @BindView(R.id.bottom_sheet_change_password_button)
    LinearLayout menuChangePasswordButton;
    @BindView(R.id.bottom_sheet_logout_button)
    LinearLayout menuLogoutButton;
    @BindView(R.id.bottom_sheet_enable_fingerprint)
    LinearLayout menuEnableFingerprintButton;
    /**
     * Starts from the IS_FINGERPRINT_ENABLED preference and is forced off whenever no fingerprint
     * is enrolled.
     */
    @BindView(R.id.enable_fingerprint_switch)
    Switch enableFingerprintSwitch;
    /**
     * Overlay shown while the bottom sheet is open or opening, so the content behind it appears
     * disabled.
     */
    @BindView(R.id.bottom_sheet_disable_background)
    LinearLayout bottomSheetDisableBackground;
    @BindView(R.id.bottom_sheet_scroll_view)
    NestedScrollView bottomSheetScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: starting");
        // Binding must follow setContentView so the views exist. initBottomNav below depends on
        // the bound navigation view.
        ButterKnife.bind(this);

        initBottomNav();
        // The fragments and the analytics instance must exist before anything calls onTabSelected,
        // which uses both.
        initFragments();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bottomSheetLayout = findViewById(R.id.bottom_sheet_menu);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // Initially hide the bottom sheet from view
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        versionNameTv.setText("App Version: 1.10.1-production");
        // Keeps its own state. first marks the first slide, and lastStateOpen records whether the
        // sheet reached the expanded state since it last closed.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            boolean first = true;
            boolean lastStateOpen = false;
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    lastStateOpen = true;
                    MyApplication.getInstance().trackScreenView("hamburger_menu");
                }

                // While the sheet has not yet been fully expanded, every state change hides the
                // navigation and shows the overlay. Once expanded, a move to any state other than
                // expanded or dragging restores the navigation, clears the flag and returns early.
                // Trace: EXPANDED, then SETTLING, takes the else branch; the later HIDDEN then
                // finds the flag false, enters this branch and is restored by the check below.
                if ((newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING) || !lastStateOpen) {
                    bottomNavigation.setVisibility(View.GONE);
                    bottomSheetDisableBackground.setVisibility(View.VISIBLE);
                } else {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    bottomSheetDisableBackground.setVisibility(View.GONE);
                    lastStateOpen = false;
                    return;
                }

                // Reached only when the sheet hides with lastStateOpen false, so the "home_todo"
                // screen view is logged on that path.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    bottomSheetDisableBackground.setVisibility(View.GONE);
                    MyApplication.getInstance().trackScreenView("home_todo");
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (first) {
                    first = false;
                    // Only the first slide callback resets the sheet's vertical translation to 0.
                    bottomSheet.setTranslationY(0f);
                }
            }
        });

        bottomSheetAboutUs.setOnClickListener((v -> {
            openInformationActivity("INFORMATION_ABOUT_US");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        }));
        bottomSheetTermsAndConditions.setOnClickListener((v -> {
            openInformationActivity("INFORMATION_TERMS_AND_CONDITIONS");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }));
        bottomSheetFindUs.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivity.this, ContactUsActivity.class));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        // The About InCase entry appears only when ORG_IDENTIFIER is empty or all whitespace.
        if (!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()) {
            bottomSheetAboutInCase.setVisibility(View.GONE);
        } else {
            bottomSheetAboutInCase.setVisibility(View.VISIBLE);
        }
        bottomSheetAboutInCase.setOnClickListener((v -> {
            openInformationActivity("INFORMATION_ABOUT_INCASE");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }));
        bottomSheetPrivacyPolicy.setOnClickListener((v -> {
            openInformationActivity("INFORMATION_PRIVACY_POLICY");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }));

        // Selects tab 0 and calls onTabSelected directly so the home fragment replaces the
        // container.
        menuTodoButton.setOnClickListener((view -> {
            bottomNavigation.setCurrentItem(0);
            onTabSelected(0, false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


            // The fragment commit is asynchronous, so a background thread polls getVisibleFragment
            // with no pause until a HomeFragment shows, then sets page 0 on the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute((Runnable) () -> {
                Fragment currentFragment = getVisibleFragment();
                // Wait until the home fragment is shown
                while (!(currentFragment instanceof HomeFragment)) {
                    currentFragment = getVisibleFragment();
                }
                runOnUiThread(() -> {
                    // Takes the fragment from the container, not from the homeFragment field, so
                    // the page is set on the instance actually shown.
                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
                    homeFragment.setPage(0);

                });
            });

        }));

        menuInboxButton.setOnClickListener((view -> {
            bottomNavigation.setCurrentItem(1);
            onTabSelected(1, false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


        }));

        menuProcessButton.setOnClickListener((view -> {
            bottomNavigation.setCurrentItem(2);
            onTabSelected(2, false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }));

        // Switches to the messages tab. A background thread then polls until a HomeMessageFragment
        // is visible and opens its attach-document menu on the UI thread.
        menuSendDocumentButton.setOnClickListener((view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomNavigation.setCurrentItem(1);
            onTabSelected(1, false);
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {
                Fragment currentFragment;

                do {
                    currentFragment = getVisibleFragment();
                } while (!(currentFragment instanceof HomeMessageFragment));

                final Fragment messageFragment = currentFragment;
                runOnUiThread(() -> ((HomeMessageFragment) messageFragment).showAttachDocumentMenu());
            });


        }));

        // Calls logMeOut on whichever fragment is visible. Any other case, including no visible
        // fragment, treats the container's fragment as the process fragment. The activity then
        // finishes.
        menuLogoutButton.setOnClickListener((view -> {
            Fragment currentFragment = getVisibleFragment();

            if (currentFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
                homeFragment.logMeOut();
            } else if (currentFragment instanceof HomeMessageFragment) {
                HomeMessageFragment homeMessageFragment = (HomeMessageFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
                homeMessageFragment.logMeOut();
            } else {
                HomeProcessFragment homeProcessFragment = (HomeProcessFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
                homeProcessFragment.logMeOut();
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            finish();
        }));

        // The dialog gets a transparent window background. Dismissing it logs the "home_todo"
        // screen view again.
        menuChangePasswordButton.setOnClickListener((view -> {
            ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(this);
            changePasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            changePasswordDialog.show();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            changePasswordDialog.setOnDismissListener(dialog -> {
                MyApplication.getInstance().trackScreenView("home_todo");
            });
        }));

        // Fingerprint menu and it's event
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        //Check if fingerprint sensor is available on phone, if true, only then show the settings option
        if (fingerprintManager.isHardwareDetected()) {
            // The fingerprint row appears only when the device reports fingerprint hardware.
            menuEnableFingerprintButton.setVisibility(View.VISIBLE);
        } else {
            menuEnableFingerprintButton.setVisibility(View.GONE);
        }
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        boolean isChecked = sharedPref.getBoolean("IS_FINGERPRINT_ENABLED", false);
        enableFingerprintSwitch.setChecked(isChecked);

        // Saves the new switch state only when at least one fingerprint is enrolled. Otherwise it
        // shows the enrollment alert and turns the switch off.
        enableFingerprintSwitch.setOnCheckedChangeListener((buttonView, isDone) -> {
            if (fingerprintManager.hasEnrolledFingerprints()) {
                if (isDone) {
                    saveEnableFingerprintOption(true);
                } else {
                    saveEnableFingerprintOption(false);
                }
            } else {
                openFingerprintAlertDialogBox();
                enableFingerprintSwitch.setChecked(false);
            }

        });

        // Tapping the row flips the switch. setChecked also fires the switch listener above, which
        // saves the same value.
        menuEnableFingerprintButton.setOnClickListener((view -> {
            if (fingerprintManager.hasEnrolledFingerprints()) {
                boolean isEnabled = !enableFingerprintSwitch.isChecked();
                enableFingerprintSwitch.setChecked(isEnabled);
                saveEnableFingerprintOption(isEnabled);
            } else {
                openFingerprintAlertDialogBox();
                enableFingerprintSwitch.setChecked(false);
            }
        }));

        // Load fragment
        Fragment fragment = new HomeFragment();
        // The container starts with a new HomeFragment, separate from the homeFragment field. The
        // field instance is swapped in only when tab 0 is selected.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment, fragment).commit();

        // initially update the number of entries in todo, inbox and process
        initBadgeNumbersAndSwitchButton();
        // The literal "EMAIL" is the value stored when no EMAIL preference exists.
        saveUserTempEmailToSharedPrefs(sharedPref.getString("EMAIL", "EMAIL"));

        Intent mIntent = getIntent();
        // Skipped for notification launches, which onStart handles through
        // handleNotificationIntent.
        refreshDataOnStartupWhenAlreadyLoggedIn(mIntent);

    }


    /**
     * The dialog can't be dismissed by tapping outside it. The positive button opens the system
     * security settings, where a fingerprint can be enrolled.
     */
    private void openFingerprintAlertDialogBox() {
        //if user does not have any fingerprint registered then the below alert dialog box will open asking him to open security settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title and message come from string resources, while the button labels are fixed
        // English text.
        builder.setTitle(getResources().getString(R.string.fingerprint_not_registered_alert_title));
        builder.setMessage(getResources().getString(R.string.fingerprint_not_registered_alert_text))
                .setCancelable(false)

                // Opens the system security settings
                .setPositiveButton("Open security settings", (dialog, id) -> startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS)))

                // On clicking the Cancel, we cancel the dialog box
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * apply() writes asynchronously, so a read right after still sees the in-memory value.
     */
    private void saveEnableFingerprintOption(boolean isEnable) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("IS_FINGERPRINT_ENABLED", isEnable).apply();
    }

    /**
     * One activity serves several text screens, chosen by the INFORMATION_SCREEN_TYPE extra.
     */
    private void openInformationActivity(String screenType) {
        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("INFORMATION_SCREEN_TYPE", screenType);
        startActivity(intent);
    }

    /*
     *  Keeps a copy of the user's email in shared preferences under TEMP_EMAIL.
     * */

    private void saveUserTempEmailToSharedPrefs(String email) {
        // apply() writes asynchronously.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit().putString("TEMP_EMAIL", email).apply();
    }

    private void initBottomNav() {
        configureBottomNavigation(bottomNavigation);

    }


    private void initFragments() {
        homeFragment = new HomeFragment();
        homeMessageFragment = new HomeMessageFragment();
        homeProcessFragment = new HomeProcessFragment();
    }

    /*
     * This function is used to configure the bottom navigation Layout and it's parameter
     *
     * */

    private void configureBottomNavigation(AHBottomNavigation bottomNavigation) {
        // The order items are added in sets the tab positions: 0 home, 1 messaging, 2 process.
        // onTabSelected and setNotification both rely on these positions.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.bottom_nav_action_home, R.drawable.ic_home_bottom_nav, R.color.general_tab_bar_unselected);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.bottom_nav_action_messaging, R.drawable.ic_envelope, R.color.general_tab_bar_unselected);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.bottom_nav_action_process, R.drawable.ic_format_list_checks, R.color.general_tab_bar_unselected);
        // With a null view, no item, color or listener is set.
        if (bottomNavigation != null) {
            bottomNavigation.addItem(item1);
            bottomNavigation.addItem(item2);
            bottomNavigation.addItem(item3);
            bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.general_tab_bar_background));
            bottomNavigation.setAccentColor(fetchColor(R.color.general_tab_bar_selected));
            bottomNavigation.setInactiveColor(fetchColor(R.color.general_tab_bar_unselected));
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            bottomNavigation.setOnTabSelectedListener(this);
        }
    }

    /**
     * ContextCompat resolves the color against this activity's theme.
     */
    private int fetchColor(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }


    /**
     * Replaces the container with the cached fragment for the position and logs the screen to
     * analytics. wasSelected is ignored, so tapping the active tab replaces it again. A position
     * outside 0 to 2 changes nothing, but the method still returns true.
     */
    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (position) {
            case 0:
                fragmentTransaction.replace(R.id.home_fragment, homeFragment).commit();
                // The fragment's simple class name serves as both the screen name and the screen
                // class override.
                mFirebaseAnalytics.setCurrentScreen(this, homeFragment.getClass().getSimpleName(), homeFragment.getClass().getSimpleName());
                break;

            case 1:
                fragmentTransaction.replace(R.id.home_fragment, homeMessageFragment).commit();
                mFirebaseAnalytics.setCurrentScreen(this, homeMessageFragment.getClass().getSimpleName(), homeMessageFragment.getClass().getSimpleName());
                MyApplication.getInstance().trackScreenView("messages_tab");
                break;

            case 2:
                fragmentTransaction.replace(R.id.home_fragment, homeProcessFragment).commit();
                mFirebaseAnalytics.setCurrentScreen(this, homeProcessFragment.getClass().getSimpleName(), homeProcessFragment.getClass().getSimpleName());
                MyApplication.getInstance().trackScreenView("process_tab");
                break;
        }
        return true;
    }

    /**
     * Required by the fragment interface. The body does nothing.
     */
    @Override
    public void onHomeMessageFragmentInteraction() {
        // respond to fragment interactions if necessary
    }

    /**
     * An open sheet is closed first. From the messages tab, back returns to home. From home or the
     * process tab, back needs two presses. Trace: a press at 10000 ms shows the toast and stores
     * 10000. A press at 11500 ms passes the test 10000 + 2000 > 11500 and exits. A press at 12500
     * ms would instead show the toast again and store the new time.
     */
    @Override
    public void onBackPressed() {

        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        } else {
            if (bottomNavigation.getCurrentItem() == 1) {
                bottomNavigation.setCurrentItem(0);
                onTabSelected(0, false);
            } else {
                // The toast is built on every press but shown only on the first of a pair.
                Toast toast = Toast.makeText(getBaseContext(), "Please click BACK again to exit", Toast.LENGTH_SHORT);
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    toast.cancel();
                    finish();
                    // finish() closes the activity, and System.exit then ends the whole process.
                    System.exit(0);
                    return;
                } else {
                    toast.show();
                }
                mBackPressed = System.currentTimeMillis();
            }
        }

    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed only when the activity is not finishing and a dialog was
        // created.
        if (!isFinishing() && dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // QUESTION_NUMBER_DONE is removed on every destroy, configuration changes included.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("QUESTION_NUMBER_DONE");
        editor.apply();
        super.onDestroy();
    }

    /**
     * Scrolls the sheet's content to the top before returning the behavior, so a caller that opens
     * the sheet sees its first entries.
     */
    public BottomSheetBehavior getBottomSheetBehavior() {
        bottomSheetScrollView.fullScroll(ScrollView.FOCUS_UP);
        return bottomSheetBehavior;
    }

    // Close the bottom sheet menu if user touches outside the bottom sheet menu
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down on an expanded sheet is checked. Raw screen coordinates are compared
        // with the sheet's on-screen rectangle, and a press outside it hides the sheet.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                bottomSheetLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
        // The event is still passed on, so the touch that closes the sheet also reaches the views
        // beneath it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads SELECTED_CASE_ID, with 0 when unset, and observes the case's to-do, message, step and
     * case lists. Each count feeds both a bottom-navigation notification and a BadgeView on the
     * matching menu row. The observers are tied to this activity's lifecycle.
     */
    private void initBadgeNumbersAndSwitchButton() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        long caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);
        DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
        Messaging messaging = Messaging.getInstance(this);
        Processes processes = Processes.getInstance(this);

        LiveData<List<CaseUpdate>> todoLiveData = deskDrawer.getTodosForCase(caseId);
        deskDrawer.getUpdatesForCase(caseId);
        LiveData<List<Message>> messageLiveData = messaging.getCaseMessaging(caseId);
        LiveData<List<Steps>> stepLiveData = processes.getAllProcessStepsForCase(caseId);
        LiveData<List<Case>> allCases = deskDrawer.getAllCases();
        View to_do_relative_layout = findViewById(R.id.todo_relative_layout);
        BadgeView todoBadgeView = new BadgeView(this, to_do_relative_layout);
        // The to-do count is the full list size. Three entries put "3" on tab 0 and its badge,
        // while an empty list clears the tab text and hides the badge.
        todoLiveData.observe(this, todoList -> {
            String todoListSize = "";
            int intTodoListSize = todoList.size();
            todoListSize = todoListSize + intTodoListSize;
            if (intTodoListSize > 0) {
                bottomNavigation.setNotification(todoListSize, 0);
                todoBadgeView.setText(todoListSize);
                todoBadgeView.show();
            } else {
                bottomNavigation.setNotification("", 0);
                todoBadgeView.hide();
            }
        });

        View inbox_relative_layout = findViewById(R.id.inbox_relative_layout);
        BadgeView inboxBadgeView = new BadgeView(this, inbox_relative_layout);
        // Counts only messages whose read_at is null. For five messages with two read, the count
        // is 3, shown on tab 1.
        messageLiveData.observe(this, messageList -> {
            int messageListSize = 0;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getRead_at() == null) {
                    messageListSize += 1;
                }
            }
            String unreadMessageNumber = messageListSize + "";
            if (messageListSize > 0) {
                bottomNavigation.setNotification(unreadMessageNumber, 1);
                inboxBadgeView.setText(unreadMessageNumber);
                inboxBadgeView.show();
            } else {
                bottomNavigation.setNotification("", 1);
                inboxBadgeView.hide();
            }
        });
        View process_relative_layout = findViewById(R.id.process_relative_layout);
        BadgeView processBadgeView = new BadgeView(this, process_relative_layout);
        stepLiveData.observe(this,
                steps -> {
                    // Unread means a null read_at on a step. The count goes to tab 2 and its
                    // badge.
                    int processStepsSize = 0;

                    for (int i = 0; i < steps.size(); i++) {
                        if (steps.get(i).getRead_at() == null) {
                            processStepsSize += 1;
                        }
                    }
                    String unreadProcessStepsNumber = processStepsSize + "";
                    if (processStepsSize > 0) {
                        bottomNavigation.setNotification(unreadProcessStepsNumber, 2);
                        processBadgeView.setText(unreadProcessStepsNumber);
                        processBadgeView.show();
                    } else {
                        bottomNavigation.setNotification("", 2);
                        processBadgeView.hide();
                    }
                });


        // The switch-case entry shows only with more than one case. Each emission sets its click
        // listener again.
        allCases.observe(this, caseList -> {
            if (caseList.size() > 1) {
                menuSwitchCaseButton.setOnClickListener(v -> {
                    // The click refreshes the user's cases, sets IS_SWITCH_CASE_BUTTON_SELECTED,
                    // starts CaseSelectionActivity with clear-top and new-task flags, and finishes
                    // this activity.
                    DeskDrawer deskDrawer1 = DeskDrawer.getInstance(getApplication());
                    deskDrawer1.refreshCasesForUser(null);

                    SharedPreferences sharedPref1 = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref1.edit();
                    editor.putBoolean("IS_SWITCH_CASE_BUTTON_SELECTED", true);
                    editor.apply();
                    Intent mIntent = new Intent(getApplication().getApplicationContext(), CaseSelectionActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                    finish();
                });
                menuSwitchCaseButton.setVisibility(View.VISIBLE);
            } else {
                menuSwitchCaseButton.setVisibility(View.GONE);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Clears IS_QUESTIONNAIRE_OPEN each time this screen comes back to the foreground.
        sharedPref.edit().putBoolean("IS_QUESTIONNAIRE_OPEN", false).apply();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the removeExtra in
        // handleNotificationIntent and the call in onStart, see this new intent.
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * Acts only when the extras hold requestCode 924. It shows the progress dialog on the calling
     * thread and does the database and refresh work on a new single-thread executor. Each step
     * below runs in order on that thread, and UI changes go through runOnUiThread.
     */
    private void handleNotificationIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("requestCode") && bundle.getInt("requestCode") == 924) {

                dialog = DialogUtils.setProgressDialog(this, getResources().getString(R.string.loading_data));
                ExecutorService service = Executors.newSingleThreadExecutor();

                service.execute(() -> {
                    // The id string is parsed into longId. When it is absent, longId keeps its
                    // earlier value.
                    updateId = bundle.getString("id");
                    if (updateId != null) {
                        longId = Long.valueOf(updateId);
                    }
                    AppDatabase db = AppDatabase.getDatabase(HomeActivity.this);
                    updateType = bundle.getString("updateType");
                    // For "id-check", longId becomes the update id of the questionnaire named in
                    // questionnaire_id, when that questionnaire exists locally.
                    if (updateType != null && updateType.equals("id-check")) {
                        String questionnaireId = bundle.getString("questionnaire_id");
                        if (questionnaireId != null) {
                            Questionnaires questionnaires = db.questionnairesDao().getSyncQuestionnaire(Long.parseLong(questionnaireId));
                            if (questionnaires != null) {
                                longId = questionnaires.getUpdate_id();
                            }
                        }
                    }
                    // The Room queries are synchronous, which is why this block runs off the main
                    // thread.
                    caseUpdate = db.updateDao().getSyncUpdate(longId);

                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    // The stored case is the fallback. A found update replaces it with the
                    // update's own case id and writes that id back to preferences.
                    caseId = sharedPref.getLong("SELECTED_CASE_ID", 0);

                    if (caseUpdate != null) {
                        caseId = caseUpdate.getCaseId();
                        SharedPreferences sharedPref1 = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        sharedPref1.edit().putLong("SELECTED_CASE_ID", caseId).apply();

                    }
                    DeskDrawer deskDrawer = DeskDrawer.getInstance(HomeActivity.this.getParent());
                    Messaging messaging = Messaging.getInstance(HomeActivity.this.getParent());
                    Processes processes = Processes.getInstance(HomeActivity.this.getParent());
                    // The desk drawer refresh receives the progress dialog, while the messaging
                    // and process refreshes are given the case id resolved above.
                    deskDrawer.refreshCaseDataForUser(dialog);
                    messaging.refreshMessagingForCase(caseId, null);
                    processes.refreshProcessForCase(caseId);
                    if (caseUpdate != null) {
                        caseId = caseUpdate.getCaseId();
                        SharedPreferences sharedPref1 = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        sharedPref1.edit().putLong("SELECTED_CASE_ID", caseId).apply();

                        // Update badges
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When an update was found, the badges are rebuilt for the
                                // now-selected case and the container gets a fresh HomeFragment.
                                initBadgeNumbersAndSwitchButton();
                                getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment, new HomeFragment()).commit();

                            }
                        });
                    }

                    // Without an update type there is nothing further to open.
                    if (updateType == null) {
                        return;
                    }
                    // Sets only the caseId field; none of the branches below match "case".
                    if (updateType.equals("case")) {
                        caseId = Long.valueOf(updateId);
                    }
                    // Defaults are update id -1 and the title "Identity Check". Both are replaced
                    // when the questionnaire is found locally. QUESTIONNAIRE_ID is added only when
                    // the extra was present.
                    if (updateType.equals("id-check")) {
                        String questionnaireId = bundle.getString("questionnaire_id");
                        long update_id = -1;
                        String questionnaireName = "Identity Check";
                        if (questionnaireId != null) {
                            Questionnaires questionnaire = db.questionnairesDao().getSyncQuestionnaire(Long.parseLong(questionnaireId));
                            if (questionnaire != null) {
                                questionnaireName = questionnaire.getName();
                                update_id = questionnaire.getUpdate_id();
                            }

                        }
                        Intent messageIntent = new Intent(HomeActivity.this, MessageActivity.class);
                        messageIntent.putExtra("MESSAGE_ID", update_id);
                        messageIntent.putExtra("MESSAGE_TITLE", questionnaireName);
                        messageIntent.putExtra("MESSAGE_TYPE", updateType);
                        if (questionnaireId != null) {
                            messageIntent.putExtra("QUESTIONNAIRE_ID", Long.valueOf(questionnaireId));
                        }
                        messageIntent.putExtra("SHOW_MESSAGE_ACTIONS", false);
                        startActivity(messageIntent);
                    } else if (updateType.equals("questionnaire") || updateType.equals("document") || updateType.equals("videocall") || updateType.equals("update")) {
                        caseUpdate = db.updateDao().getSyncUpdate(longId);
                        if (caseUpdate != null) {
                            Intent messageIntent = new Intent(HomeActivity.this, MessageActivity.class);
                            messageIntent.putExtra("MESSAGE_ID", longId);
                            messageIntent.putExtra("MESSAGE_TYPE", updateType);
                            messageIntent.putExtra("SHOW_MESSAGE_ACTIONS", false);
                            startActivity(messageIntent);
                        }
                    } else if (updateType.equals("message")) {
                        // Selects the messages tab on the UI thread.
                        HomeActivity.this.runOnUiThread(() -> bottomNavigation.setCurrentItem(1));


                    } else if (updateType.equals("process")) {
                        // Selects the process tab, then loads the case's processes and passes the
                        // index of the one whose id equals longId. For ids 4, 7 and 9 with longId
                        // 7, the index is 1. With no match, the index equals the list size.
                        HomeActivity.this.runOnUiThread(() -> bottomNavigation.setCurrentItem(2));
                        // The process fragment keeps the page until its processes are shown.
                        if (homeProcessFragment != null) {
                            processList = db.processDao().getSyncProcessList(caseId);

                            HomeActivity.this.runOnUiThread(() -> {
                                int i = 0;
                                for (Process process : processList) {
                                    if (process.getId() == longId) {
                                        break;
                                    } else {
                                        i++;
                                    }
                                }
                                homeProcessFragment.setPage(i);
                            });
                        }
                    }
                });

                // The flag is removed right after the work is queued, so the check at the top of
                // this method fails on later calls with the same intent.
                getIntent().removeExtra("requestCode");

            }
        }
    }

    /**
     * Returns the first visible, non-null fragment in the manager's list, or null when none is
     * visible. The menu handlers call it from background threads.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The notification extra is removed once handled, so returning to this activity
        // does not open the MessageActivity again.

        handleNotificationIntent(getIntent());
        // Reports the activity start to Google Analytics after the notification extras are
        // handled.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }


    /**
     * Returns at once for notification launches. Otherwise it shows the progress dialog and, on a
     * background thread, refreshes case data and the stored case's messaging and processes.
     */
    protected void refreshDataOnStartupWhenAlreadyLoggedIn(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("requestCode") && bundle.getInt("requestCode") == 924) {
                return;
            }
        }


        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean isAlreadyLoggedIn = sharedPref.getBoolean("IS_ALREADY_LOGGED_IN", false);
        dialog = DialogUtils.setProgressDialog(HomeActivity.this, getResources().getString(R.string.loading_data));
        ExecutorService service = Executors.newSingleThreadExecutor();

        service.execute(() -> {
            final AppDatabase db = AppDatabase.getDatabase(this);
            // longId is still 0 here unless a notification set it earlier.
            caseUpdate = db.updateDao().getSyncUpdate(longId);

            SharedPreferences sharedPref1 = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            caseId = sharedPref1.getLong("SELECTED_CASE_ID", 0);

            DeskDrawer deskDrawer = DeskDrawer.getInstance(HomeActivity.this.getParent());
            Messaging messaging = Messaging.getInstance(HomeActivity.this.getParent());
            Processes processes = Processes.getInstance(HomeActivity.this.getParent());
            deskDrawer.refreshCaseDataForUser(dialog);
            messaging.refreshMessagingForCase(caseId, null);
            processes.refreshProcessForCase(caseId);

        });
    }

    /**
     * Sets IS_ALREADY_LOGGED_IN to true in the same preferences file.
     */
    private void setAlreadyLoggedInSharedPrefs() {

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("IS_ALREADY_LOGGED_IN", true);
        editor.apply();
    }
}
