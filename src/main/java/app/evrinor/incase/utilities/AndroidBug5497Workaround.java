package app.evrinor.incase.utilities;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * For Android issue 5497: in a full-screen window the content is not resized when the soft
 * keyboard shows. This sets the content's height to the part of the window the keyboard leaves
 * visible, and back when it hides.
 */
public class AndroidBug5497Workaround {

    /**
     * Call after setContentView, since it needs the content's first child. The layout listener
     * keeps the instance alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // android.R.id.content is a FrameLayout, so its child's params are FrameLayout params.
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // requestLayout causes another global layout. Without this check each layout would start
        // the next.
        if (usableHeightNow != usableHeightPrevious) {
            // The root view keeps the full height whether the keyboard shows or not.
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // For example, a root of 2000 px and 1200 px visible: the difference of 800 exceeds
            // 500, so the height becomes 1200.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is probably showing
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
