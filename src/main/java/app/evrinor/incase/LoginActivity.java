/*
 * Runs the sign-in flow. On start it observes the stored login credentials in LoginViewModel: if
 * they already hold a token it goes straight to case selection, otherwise it builds a swipe-locked
 * pager of login pages. Child fragments report back through the callback interfaces declared here,
 * passing HTTP status codes that decide which page to show or which alert to raise; -1 marks a
 * network failure. An app link carrying a reset token is verified against the users API and leads
 * to either the new-password page or the verification page. Ten quick taps on the logo open the
 * environment switcher.
 */
package app.evrinor.incase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.UsersApi;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.ui.LoginPagerAdapter;
import app.evrinor.incase.utilities.AndroidBug5497Workaround;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.viewmodels.LoginViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements LoginCaptureEmailFragment.LoginCaptureEmailNextClickedCallback, LoginCapturePasswordFragment.LoginCapturePasswordFragmentLogMeInClickedCallback, PasswordResetFragment.PasswordResetFragmentCallback, PasswordVerifyFragment.PasswordVerifyFragmentCallback, NewPasswordFragment.OnNewPasswordFragmentListener {

    public static final String TAG = LoginActivity.class.getSimpleName();
    private String email;

    private String password;

    private LockableViewPager viewPager;

    /**
     * Logo tap state: count is the number of taps inside the current window, and startMillis is
     * when that window opened.
     */
    private int count = 0;
    private long startMillis = 0;

    private LoginViewModel viewModel;

    private ProgressBar loginProgress;
    private int lastPageNo = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Context context = getApplicationContext();
        // Error reporting is set up first in onCreate, before the view model and any network calls
        // below.
        Sentry.init("https://<SENTRY_PUBLIC_KEY>@sentry.io/<SENTRY_PROJECT_ID>", new AndroidSentryClientFactory(context));

        // Runs before any API client is created in this activity.
        ApiUtils.setEnvironmentSwitcherValues(this);
        // The view model must exist before the next line and initObservers, because both read
        // viewModel.
        initViewModel();
        // With a stored token, the observer starts case selection and finishes this activity;
        // without one, it builds the pager.
        startHomeActivityIfLoggedIn();
        // LiveData delivers to an observer only once the activity is started, so loginProgress is
        // assigned before the credentials observer can use it.
        loginProgress = findViewById(R.id.login_progress);
        initObservers();
        // Handles the launching intent; intents that arrive later come through onNewIntent.
        handleIntent(getIntent());

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();
        Glide.get(this).clearMemory();

        ImageView background = (ImageView) findViewById(R.id.login_background_iv);
        Glide.with(this)
                .load(R.drawable.login_screen_bg)
                .apply(requestOptions)
                .into(background);

        // A ViewPager does not call onPageSelected for its first page, so the email page is
        // tracked here.
        MyApplication.getInstance().trackScreenView("login_enter_email");
        ImageView logoView;

        logoView = findViewById(R.id.iv_login_logo);
        RequestOptions optionsLogo = new RequestOptions()
                .centerInside();
        Glide.with(this)
                .load(R.drawable.login_logo)
                .apply(optionsLogo)
                .into(logoView);

        logoView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long millis = System.currentTimeMillis();
                // The window is measured from the first tap, not from the previous one. For
                // example, a first tap at t=0 sets count to 1, and taps up to t=3000 add to it. A
                // tap at t=3001 opens a new window with count back at 1, so all ten taps must land
                // within 3 seconds of the first.
                if (startMillis != 0 && millis - startMillis <= 3000) {
                    // successive click on logo in 3s
                    count++;
                } else {
                    // reset click counter and time
                    startMillis = millis;
                    count = 1;
                }
                // Equality, not >=, so an eleventh tap in the same window does not open the
                // switcher again.
                if (count == 10) {
                    Intent intent = new Intent(LoginActivity.this, EnvironmentSwitcherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Consuming ACTION_DOWN keeps the following events of the gesture coming to this
                // listener; all other actions return false.
                return true;
            } else {
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity instance receives a new intent, a link in it is processed the same
        // way as at launch.
        handleIntent(intent);
    }

    /**
     * Handles app links shaped like ...token=X&email=Y. The token runs from "token=" to "&email="
     * or to the next "&". The email runs to the end, or to the next "&" when it comes before the
     * token, and is empty when the link has none. The offsets 6 and 7 are the markers' lengths.
     */
    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String link = appLinkData.toString();
            int tokenFrom = link.indexOf("token=");
            int emailFrom = Math.max(link.indexOf("&email="), link.indexOf("?email="));
            int tokenTo = emailFrom >= tokenFrom + 6 ? emailFrom : nextParamEnd(link, tokenFrom + 6);
            String token = link.substring(tokenFrom + 6, tokenTo);
            String tokenEmail = emailFrom < 0 ? "" : link.substring(emailFrom + 7,
                    emailFrom > tokenFrom ? link.length() : nextParamEnd(link, emailFrom + 7));

            // The pager is built before the asynchronous call, so the callbacks below find a
            // viewPager to move. This also sets the flag that stops the credentials observer from
            // building it a second time.
            initContentView();
            /*Verify the token here*/
            IncaseApiClient apiClient = IncaseApiClient.getAnonymousInstance(false);
            UsersApi usersApi = apiClient.getUsersApi();
            Call<JsonObject> call = usersApi.verifyToken(token);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        // Page 2 is the new-password page.
                        viewPager.setCurrentItem(2);
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof NewPasswordFragment) {
                            ((NewPasswordFragment) fragment).setToken(response.body() != null ? response.body().get("token").getAsString() : "");
                            ((NewPasswordFragment) fragment).setEmail(tokenEmail);
                        }
                    } else {
                        // Page 3 is the verification page, which is shown with the invalid-token
                        // message.
                        viewPager.setCurrentItem(3);

                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof PasswordVerifyFragment) {
                            ((PasswordVerifyFragment) fragment).setVerificationFailedMessage(getResources().getString(R.string.verification_failed_text), getResources().getString(R.string.invalid_token_text));
                        }
                        Toast toast = Toast.makeText(LoginActivity.this.getApplicationContext(),
                                "Verification failed. Invalid token!",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network failure the pager stays on whatever page it was showing.
                    Toast toast = Toast.makeText(LoginActivity.this.getApplicationContext(),
                            "There was a problem with internet connection. Please try again later",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * Returns the index of the first "&" at or after from, or the string's length when there is
     * none, so a substring ending there takes the rest of the link. For example, in "a=1&b=2" from
     * index 2 it returns 3.
     */
    private static int nextParamEnd(String link, int from) {
        int end = link.indexOf('&', from);
        return end < 0 ? link.length() : end;
    }

    /**
     * Returns null until initContentView has created the pager; otherwise it asks the adapter for
     * the item at the current position.
     */
    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            if (viewPager.getAdapter() != null) {
                return ((LoginPagerAdapter) viewPager.getAdapter()).getItem(currentPosition);
            }
        }
        return null;
    }

    /**
     * Set by initContentView so that the pager and its listener are created only once, whether an
     * app link or the credentials observer comes first.
     */
    private boolean isContentViewInitialized = false;

    private void initContentView() {
        AndroidBug5497Workaround.assistActivity(this);
        isContentViewInitialized = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        viewPager = (LockableViewPager) findViewById(R.id.login_viewpager);
        // With swiping locked, pages change only through the setCurrentItem calls in the callbacks
        // and in onKeyDown.
        viewPager.setSwipeLocked(true);

        LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page indices: 0 email, 1 password, 2 new password, 3 verify email, 4 forgot
            // password. The callbacks and onKeyDown depend on this order.
            public void onPageSelected(int position) {
                if(position == 0){
                    MyApplication.getInstance().trackScreenView("login_enter_email");
                } else if(position == 1){
                    MyApplication.getInstance().trackScreenView("login_enter_password");
                } else if(position == 2){
                    MyApplication.getInstance().trackScreenView("login_set_new_password");
                } else if(position == 3){
                    MyApplication.getInstance().trackScreenView("login_verify_email");
                } else if(position == 4){
                    MyApplication.getInstance().trackScreenView("login_forgot_password");
                }
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code goes on to case selection; any other result
        // leaves the login screen as it is.
        if (requestCode == 29638) {
            if (resultCode == Activity.RESULT_OK) {
                startCaseSelectionActivity();
            }
        }
    }

    private void startHomeActivityIfLoggedIn() {
        Observer<LoginCredentials> loginCredentialsObserver = (loginCredentials -> {
            // No credentials, or credentials without a token (such as the temporary entry the
            // email page saves after a 401), keep the user on the login pages.
            if (loginCredentials == null || loginCredentials.token == null) {
                if (!isContentViewInitialized) {
                    initContentView();
                }
            } else {
                // login successful start the case activity
                startCaseSelectionActivity();
            }
        });

        // Bound to this activity's lifecycle. It fires again on every change to the stored
        // credentials, so a token stored later also leads to case selection.
        viewModel.loginCredentials.observe(this, loginCredentialsObserver);
    }

    private void startCaseSelectionActivity(){
        // A new password's session reaches both callers (its 200 and the credentials observer):
        // case selection is started once.
        if (isFinishing()) {
            return;
        }
        // Asks the view model to refresh the user's cases before leaving for case selection.
        viewModel.refreshCasesForUser(null);

        Intent intent = new Intent(LoginActivity.this, CaseSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        showLoginProgress(false);
        loginProgress.setVisibility(View.GONE);
        // Finishing removes the login screen, so Back from case selection does not return to it.
        finish();
    }
    private void initViewModel(){
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        viewModel.init();
    }
    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    private final View.OnTouchListener mDelayHideTouchListener = (view, motionEvent) -> {
        if (AUTO_HIDE) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        }
        return false;
    };
    /**
     * Some older devices needs a small delay between UI widget updates
     * and a change of the status and navigation bar.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * Whether or not the system UI should be auto-hidden after
     * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    private static final boolean AUTO_HIDE = true;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 0;

    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = () -> {
        //empty as is doesn't apply having the hide implemented in this activity!
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Schedules the hide runnable 100 ms after creation completes.
        delayedHide(100);
    }
    /**
     * Schedules mHideRunnable in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing the pending runnable first means at most one post is waiting at any time; each
        // call restarts the delay.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    @Override
    public void onNextClicked(String emailText, int verificationCode, JsonObject emailObjectJson) {
        // Get the email address
        this.email = emailText;

        // -1 is the email page's network-failure code. 200 moves on to the password page (0 to 1).
        // 401 opens the verification page with the email JSON for resending. Any other code is
        // reported as an unknown email.
        if (verificationCode == -1) {
            showAlert(getResources().getString(R.string.connection_problem));
        } else if (verificationCode == 200) {
            // go to next screen
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (verificationCode == 401) {
            viewPager.setCurrentItem(3);
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof PasswordVerifyFragment) {
                ((PasswordVerifyFragment) fragment).setJsonEmailObject(emailObjectJson);
            }
        } else {
            showAlert(getResources().getString(R.string.email_not_exists));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (currentPosition > 0) {
                    if (currentPosition == 2 || currentPosition == 3) {
                        viewPager.setCurrentItem(0, true);
                    } else if (currentPosition > 3) {
                        viewPager.setCurrentItem(1, true);
                    } else {
                        viewPager.setCurrentItem(currentPosition - 1, true);
                    }
                    // Returning true consumes the Back press so the activity does not close.
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLogMeInClicked(String password) {
        this.password = password;
        showSpinner();
        showLoginProgress(true);

        viewModel.logMeIn(email, password);
    }

    @Override
    public void onForgotPasswordClicked() {
        viewPager.setCurrentItem(4);
    }

    private void initObservers(){
        // This observer only logs. Navigation on a token is handled by the observer registered in
        // startHomeActivityIfLoggedIn.
        Observer<LoginCredentials> loginCredentialsObserver = (loginCredentials -> {
            if(loginCredentials == null){
                Log.d(TAG, "onChanged: loginCredentials was null");
            }else{
                if(loginCredentials.token == null || loginCredentials.token.trim().equals("")){
                    Log.d(TAG, "onChanged: loginCredentials TOKEN null");
                }
            }
        });
        Observer<String> loginErrorObserver = (error -> {
            if(error == null){
                Log.d(TAG, "onChanged: error was null");
            }else{
               // Only a non-empty error counts as a failed attempt. It hides the progress bar and
               // returns the user to the email page. A null or blank value is only logged.
               if(!error.trim().equals("")){
                   hideSpinner();
                   showLoginProgress(false);
                   Toast.makeText(this, "There has been an error logging you in", Toast.LENGTH_SHORT).show();
                   // The pager may not have been built yet.
                   if (viewPager != null) {
                       viewPager.setCurrentItem(0, true);
                   }
                   Log.d(TAG, "onChanged: " + error);
               }else{
                   Log.d(TAG, "onChanged: error was empty string");
               }
            }
        });
        viewModel.getLoginAttemptErrors().observe(this, loginErrorObserver);
        viewModel.loginCredentials.observe(this, loginCredentialsObserver);
    }

    private void showSpinner(){
        // Only writes a log line; the indicator the user sees is loginProgress.
        Log.d("loginErrors", "showSpinner: ");
    }

    private void hideSpinner(){
        Log.d("loginErrors", "hideSpinner: ");
    }

    private void showLoginProgress(final boolean show) {
        if (show) {
            loginProgress.setVisibility(View.VISIBLE);
        } else {
            loginProgress.setVisibility(View.GONE);
        }
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way to close the alert is its OK button.
        builder.setMessage(message).setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.button_OK), (dialog, i) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPasswordResetClick(int verificationCode) {
        // Any code other than 200, including -1, is reported as a connection problem.
        if (verificationCode == 200) {
            Toast toast = Toast.makeText(this, R.string.email_sent_successfully, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            showAlert(getResources().getString(R.string.connection_problem));
        }
    }

    @Override
    public void onAlreadySetPasswordClick(int verificationCode, JsonObject object) {
        // 200 goes to the password page, and 401 shows a not-verified notice whose OK button just
        // closes it. Any other code does nothing.
        if (verificationCode == -1) {
            showAlert(getResources().getString(R.string.connection_problem));
        } else if (verificationCode == 200) {
            viewPager.setCurrentItem(1);
        }
        if (verificationCode == 401) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.you_are_not_verified_info));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onVerificationEmailDone(int verificationCode) {
        // Any non-200 code, including -1, is reported as a connection problem; on success nothing
        // changes.
        if (verificationCode != 200) {
            showAlert(getResources().getString(R.string.connection_problem));
        }
    }

    @Override
    public void onNewPasswordSetClick(int verificationCode) {
        // 200 goes to case selection and 500 shows a verification failure. 422 raises no alert
        // here; every other code shows a connection problem.
        if(verificationCode == 200){
            startCaseSelectionActivity();
        } else if(verificationCode == 500){
            showAlert(getResources().getString(R.string.verification_failed));
        }else if(verificationCode != 422){
            showAlert(getResources().getString(R.string.connection_problem));
        }

    }
}
