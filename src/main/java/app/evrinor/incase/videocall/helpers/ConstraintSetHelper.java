package app.evrinor.incase.videocall.helpers;

import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Collects the constraints of one layout pass in a single ConstraintSet and applies them to the
 * container. Constraints against the container's own id are made against the parent. Every view
 * the set touches gets only the constraints given here; applyToLayout replaces the ones it had.
 */
public class ConstraintSetHelper {

    /**
     * Starts empty and is never cloned from the layout. That is why applyTo leaves each touched
     * view with only what these methods set. Use one instance per layout pass.
     */
    private final ConstraintSet set = new ConstraintSet();
    private final int containerViewId;

    public ConstraintSetHelper(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    /**
     * With both dimensions MATCH_CONSTRAINT and all four edges on the container, the view fills it
     * edge to edge.
     */
    public void layoutViewFullScreen(int viewId) {
        layoutViewAllContainerWide(viewId, containerViewId);
        set.constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT);
        layoutViewCenterVertically(viewId, containerViewId);
    }

    /**
     * Both edges are tied to the same target. A wrapped or fixed height is centred, and a
     * MATCH_CONSTRAINT height fills the span.
     */
    public void layoutViewCenterVertically(int viewId, int containerId) {
        set.connect(viewId, ConstraintSet.TOP, target(containerId), ConstraintSet.TOP);
        set.connect(viewId, ConstraintSet.BOTTOM, target(containerId), ConstraintSet.BOTTOM);
    }

    public void layoutViewCenterHorizontally(int viewId, int containerId) {
        set.connect(viewId, ConstraintSet.START, target(containerId), ConstraintSet.START);
        set.connect(viewId, ConstraintSet.END, target(containerId), ConstraintSet.END);
    }

    public void layoutViewAllContainerWide(int viewId, int containerId) {
        set.constrainWidth(viewId, ConstraintSet.MATCH_CONSTRAINT);
        layoutViewCenterHorizontally(viewId, containerId);
    }

    /**
     * Puts aboveViewId right on top of belowViewId, each bound to the other.
     */
    public void layoutViewAboveView(int aboveViewId, int belowViewId) {
        // The two connections pointing at each other form a vertical chain, and the
        // MATCH_CONSTRAINT heights share its space. The outer edges still need bounds, for example
        // from layoutViewWithTopBound and layoutViewWithBottomBound.
        set.constrainHeight(aboveViewId, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(belowViewId, ConstraintSet.MATCH_CONSTRAINT);
        set.connect(aboveViewId, ConstraintSet.BOTTOM, belowViewId, ConstraintSet.TOP);
        set.connect(belowViewId, ConstraintSet.TOP, aboveViewId, ConstraintSet.BOTTOM);
    }

    public void layoutViewWithTopBound(int viewId, int topBoundViewId) {
        set.connect(viewId, ConstraintSet.TOP, target(topBoundViewId), ConstraintSet.TOP);
    }

    public void layoutViewWithBottomBound(int viewId, int bottomBoundViewId) {
        set.connect(viewId, ConstraintSet.BOTTOM, target(bottomBoundViewId), ConstraintSet.BOTTOM);
    }

    /**
     * The view's height becomes this share (0 to 1) of the container's height.
     */
    public void layoutViewHeightPercent(int viewId, float percent) {
        // A percent height takes effect only with a MATCH_CONSTRAINT height and the percent
        // default, hence all three calls. A value of 0.5 gives half the container.
        set.constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainDefaultHeight(viewId, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT);
        set.constrainPercentHeight(viewId, percent);
    }

    /**
     * Splits the container's width between the two views, left one first.
     */
    public void layoutTwoViewsOccupyingAllRow(int leftViewId, int rightViewId) {
        // Wiring start and end both ways makes a horizontal chain, so the two MATCH_CONSTRAINT
        // widths share the row. The outer edges always go to the parent, whatever containerViewId
        // is.
        set.constrainWidth(leftViewId, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(rightViewId, ConstraintSet.MATCH_CONSTRAINT);
        set.connect(leftViewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(leftViewId, ConstraintSet.END, rightViewId, ConstraintSet.START);
        set.connect(rightViewId, ConstraintSet.START, leftViewId, ConstraintSet.END);
        set.connect(rightViewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
    }

    /**
     * With animated the change is shown as a transition.
     */
    public void applyToLayout(ConstraintLayout layout, boolean animated) {
        if (animated) {
            // The transition has to begin before applyTo so that it records the layout as it was
            // before the change.
            TransitionManager.beginDelayedTransition(layout);
        }
        set.applyTo(layout);
    }

    /**
     * Children of a ConstraintLayout are constrained to it through PARENT_ID, not its view id, so
     * the container's own id is mapped here.
     */
    private int target(int viewId) {
        return viewId == containerViewId ? ConstraintSet.PARENT_ID : viewId;
    }
}
