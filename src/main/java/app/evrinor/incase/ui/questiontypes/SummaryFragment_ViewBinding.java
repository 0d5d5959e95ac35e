/*
 * Connects the single segmented control of a SummaryFragment to its view by id, and unbind clears
 * it again.
 */
package app.evrinor.incase.ui.questiontypes;

import android.view.View;

import androidx.annotation.UiThread;

import app.evrinor.incase.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * Binds layout views for Summary Fragment
 */
public class SummaryFragment_ViewBinding implements Unbinder {
    private SummaryFragment target;

    @UiThread
    public SummaryFragment_ViewBinding(SummaryFragment target, View source) {
        this.target = target;

        // This fails with an exception naming the field if summary_selector is missing or is not a
        // SegmentedControl.
        target.summarySelector = Utils.findRequiredViewAsType(source, R.id.summary_selector, "field 'summarySelector'", SegmentedControl.class);
    }

    @Override
    public void unbind() {
        SummaryFragment target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.summarySelector = null;
    }
}
