package app.evrinor.incase.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.evrinor.incase.LoginCaptureEmailFragment;
import app.evrinor.incase.LoginCapturePasswordFragment;
import app.evrinor.incase.NewPasswordFragment;
import app.evrinor.incase.PasswordResetFragment;
import app.evrinor.incase.PasswordVerifyFragment;

/**
 * Wrapper class to provide Adapter for ViewPager in LoginActivity.
 * This will control access to the different login "steps"
 * // TODO we should now control the flow here (ie dissallow clicking into steps we're not on yet) oragenise 2FA stuff
 */

// TODO: rewite this to use an array refactor into just a PagerAdapter of existing fragments WITHOUT support for backstack
public class LoginPagerAdapter extends FragmentStatePagerAdapter {
    // TODO CHANGE TO SUPPORT BINDING!
    FragmentManager fm;

    // Declare the number of ViewPager pages
    static final int NUM_ITEMS = 5;

    LoginCaptureEmailFragment emailFragment;
    LoginCapturePasswordFragment passwordFragment;
    NewPasswordFragment newPasswordFragment;
    PasswordVerifyFragment passwordVerifyFragment;
    PasswordResetFragment passwordResetFragment;

    /**
     * Constructor for the LoginPagerAdapter class.
     *
     * @param fm The FragmentManager to use
     */
    public LoginPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
        emailFragment = new LoginCaptureEmailFragment();
        passwordFragment = new LoginCapturePasswordFragment();
        newPasswordFragment = new NewPasswordFragment();
        passwordVerifyFragment = new PasswordVerifyFragment();
        passwordResetFragment = new PasswordResetFragment();

        // All five fragments are added to this manager in one transaction, and the back stack
        // entry is recorded only once, at the commit.
        fm.beginTransaction()
                .add(emailFragment, "capture_email")
                .add(passwordFragment, "capture_password")
                .add(newPasswordFragment, "new_password")
                .addToBackStack("new_password")
                .add(passwordVerifyFragment, "password_verify")
                .add(passwordResetFragment, "password_reset");

        // Runs the transaction at once, so the tagged fragments are in the manager before the
        // pager asks for them.
        fm.executePendingTransactions();
    }

    @Override
    public Fragment getItem(int pos) {
        // Positions 0 to 4 map to fixed steps; anything out of range falls back to the email step.
        if(pos == 0) return emailFragment; // Email login
        if(pos == 1) return passwordFragment; // Normal password login
        if(pos == 2) return newPasswordFragment; // First time login
        if(pos == 3) return passwordVerifyFragment; // 2FA
        if(pos == 4) return passwordResetFragment; //Password reset
        return emailFragment;
    }

    @Override
    public int getCount() {
        // Must match the number of positions handled in getItem.
        return NUM_ITEMS;
    }
}
