// Stand-in for the SegmentedControl library's listener (segmented_control...listeners), because no
// registry here serves that library.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/**
 * Asked before a tapped segment is selected; returning false refuses the selection.
 */
public interface OnSegmentSelectRequestListener<D> {
    boolean onSegmentSelectRequest(SegmentViewHolder<D> segmentViewHolder);
}
