// Stand-in for SegmentedControl (package segmented_control.widget.custom.android.com.segmentedcontrol),
// because no registry here serves that library. A small working replacement with only the members
// the app calls: a row of tappable TextViews, one of which can be selected.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * A tap first goes to the click listeners, then to the select-request listener (false refuses
 * it), then selects the segment: the select listeners hear of the segment that lost the selection
 * (isSelected false) and then of the new one. Tapping the selected segment again reselects it.
 * setSelectedSegment selects without asking the request listener.
 */
public class SegmentedControl<D> extends LinearLayout {
    private final List<SegmentViewHolder<D>> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener<D>> selectListeners = new ArrayList<>();
    private final List<OnSegmentClickListener<D>> clickListeners = new ArrayList<>();
    private OnSegmentSelectRequestListener<D> selectRequestListener;
    private int lastSelectedAbsolutePosition = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        // The XML attributes reach only LinearLayout: this stub reads none of the library's own
        // segment attributes, so styling or segments declared in a layout have no effect and
        // segments come only from addSegments.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addSegments(List<D> segmentData) {
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        int margin = Math.max(1, padding / 10);
        for (D data : segmentData) {
            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(data));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            SegmentViewHolder<D> holder = new SegmentViewHolder<>(textView, data, segments.size());
            textView.setOnClickListener(v -> onSegmentClick(holder));
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(margin, margin, margin, margin);
            segments.add(holder);
            addView(textView, params);
        }
    }

    public void removeAllSegments() {
        removeAllViews();
        segments.clear();
        lastSelectedAbsolutePosition = -1;
    }

    public int size() {
        return segments.size();
    }

    public SegmentViewHolder<D> findSegmentByAbsolutePosition(int absolutePosition) {
        return segments.get(absolutePosition);
    }

    /**
     * -1 while no segment is selected.
     */
    public int getLastSelectedAbsolutePosition() {
        return lastSelectedAbsolutePosition;
    }

    public void setSelectedSegment(int absolutePosition) {
        select(segments.get(absolutePosition));
    }

    public void clearSelection() {
        clearSelection(false);
    }

    public void clearSelection(boolean notifySegmentSelectedListener) {
        if (lastSelectedAbsolutePosition < 0) {
            return;
        }
        SegmentViewHolder<D> previous = segments.get(lastSelectedAbsolutePosition);
        lastSelectedAbsolutePosition = -1;
        previous.setSelected(false);
        if (notifySegmentSelectedListener) {
            notifySelected(previous, false, false);
        }
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<D> listener) {
        selectListeners.add(listener);
    }

    public void addOnSegmentClickListener(OnSegmentClickListener<D> listener) {
        clickListeners.add(listener);
    }

    public void setOnSegmentSelectRequestListener(OnSegmentSelectRequestListener<D> listener) {
        selectRequestListener = listener;
    }

    private void onSegmentClick(SegmentViewHolder<D> holder) {
        for (OnSegmentClickListener<D> listener : new ArrayList<>(clickListeners)) {
            listener.onSegmentClick(holder);
        }
        if (selectRequestListener != null && !selectRequestListener.onSegmentSelectRequest(holder)) {
            return;
        }
        select(holder);
    }

    private void select(SegmentViewHolder<D> holder) {
        int position = holder.getAbsolutePosition();
        boolean reselected = position == lastSelectedAbsolutePosition;
        SegmentViewHolder<D> previous = reselected || lastSelectedAbsolutePosition < 0
                ? null : segments.get(lastSelectedAbsolutePosition);
        lastSelectedAbsolutePosition = position;
        if (previous != null) {
            previous.setSelected(false);
            notifySelected(previous, false, false);
        }
        holder.setSelected(true);
        notifySelected(holder, true, reselected);
    }

    private void notifySelected(SegmentViewHolder<D> holder, boolean isSelected, boolean isReselected) {
        for (OnSegmentSelectedListener<D> listener : new ArrayList<>(selectListeners)) {
            listener.onSegmentSelected(holder, isSelected, isReselected);
        }
    }
}
