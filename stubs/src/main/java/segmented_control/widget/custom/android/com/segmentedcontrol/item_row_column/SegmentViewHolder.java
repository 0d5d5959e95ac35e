// Stand-in for the SegmentedControl library's SegmentViewHolder, because no registry here serves
// that library.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.graphics.Color;
import android.widget.TextView;

/**
 * One segment: its view (a TextView showing the data's toString()), its data, its position in
 * the control and whether it is selected.
 */
public class SegmentViewHolder<D> {
    private final TextView sectionView;
    private final D segmentData;
    private final int absolutePosition;
    private boolean selected;

    public SegmentViewHolder(TextView sectionView, D segmentData, int absolutePosition) {
        this.sectionView = sectionView;
        this.segmentData = segmentData;
        this.absolutePosition = absolutePosition;
        setSelected(false);
    }

    public TextView getSectionView() {
        return sectionView;
    }

    public D getSegmentData() {
        return segmentData;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Marks the segment and shows it: dark with white text when selected, light otherwise.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        sectionView.setSelected(selected);
        sectionView.setBackgroundColor(selected ? Color.parseColor("#37474F") : Color.parseColor("#ECEFF1"));
        sectionView.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
    }
}
