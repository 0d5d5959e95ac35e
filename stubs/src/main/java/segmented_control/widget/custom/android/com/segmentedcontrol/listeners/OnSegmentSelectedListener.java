// Stand-in for the SegmentedControl library's listener (segmented_control...listeners), because no
// registry here serves that library.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/**
 * Told when a segment becomes selected (isSelected true) or loses the selection (false);
 * isReselected is true when the selected segment is picked again.
 */
public interface OnSegmentSelectedListener<D> {
    void onSegmentSelected(SegmentViewHolder<D> segmentViewHolder, boolean isSelected, boolean isReselected);
}
