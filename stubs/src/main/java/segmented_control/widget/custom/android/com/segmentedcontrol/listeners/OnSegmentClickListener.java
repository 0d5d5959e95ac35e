// Stand-in for the SegmentedControl library's listener (segmented_control...listeners), because no
// registry here serves that library.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/**
 * Told of every tap on a segment, before the selection changes, so isSelected() still tells
 * whether the tapped segment was the selected one.
 */
public interface OnSegmentClickListener<D> {
    void onSegmentClick(SegmentViewHolder<D> segmentViewHolder);
}
