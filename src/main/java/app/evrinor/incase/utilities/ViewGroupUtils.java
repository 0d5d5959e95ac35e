package app.evrinor.incase.utilities;

import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps views in their parent, for example a spinner for the image it was loading.
 */
public class ViewGroupUtils {

    /**
     * Puts newView where currentView is, at the same index; nothing happens when currentView has
     * no parent.
     */
    public static void replaceView(View currentView, View newView) {
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null) {
            return;
        }
        // The index is read before currentView leaves the parent.
        int index = parent.indexOfChild(currentView);
        removeView(currentView);
        // addView throws for a view that still has a parent, so newView is first detached from
        // wherever it was.
        removeView(newView);
        parent.addView(newView, index);
    }

    /**
     * Does nothing for a view without a parent.
     */
    public static void removeView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
