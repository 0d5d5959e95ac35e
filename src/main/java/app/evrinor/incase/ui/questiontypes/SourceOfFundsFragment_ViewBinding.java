/*
 * Connects the next button, progress bar and start button of a SourceOfFundsFragment to their
 * views by id. unbind sets those fields back to null and can be called only once.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds view with fields for Source of funds fragment
 */
public class SourceOfFundsFragment_ViewBinding implements Unbinder {
    /**
     * This is null after unbind, which makes a repeated unbind throw.
     */
    private SourceOfFundsFragment target;

    @UiThread
    public SourceOfFundsFragment_ViewBinding(SourceOfFundsFragment target, View source) {
        this.target = target;

        // A missing id or a view of another class fails with an exception naming the field.
        target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.startSourceOfFundsButton = Utils.findRequiredViewAsType(source, R.id.question_source_of_funds_button, "field 'startSourceOfFundsButton'", Button.class);
    }

    @Override
    public void unbind() {
        SourceOfFundsFragment target = this.target;
        // Clearing target first means this binding no longer holds the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.questionNextButton = null;
        target.progressBar = null;
        target.startSourceOfFundsButton = null;
    }
}
