/*
 * Supplies a touch listener that makes ClickableSpan ranges in a TextView respond to taps. It maps
 * the touch point to a character offset and fires the span found there when the finger is
 * released.
 */
package app.evrinor.incase.utilities;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    public static View.OnTouchListener getListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {
                TextView textView = (TextView) widget;
                Object text = textView.getText();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable((CharSequence) text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch from view coordinates to layout coordinates by
                    // subtracting padding and adding scroll. For example, a tap at x=50 with 16 px
                    // left padding and no scroll lands at layout x=34.
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-width query at the offset returns the spans covering that character;
                    // only the first one is used.
                    ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(textView);
                        }
                        // Both down and up over a link are consumed, which keeps the gesture here
                        // until the up event; only the up event calls onClick. Touches elsewhere
                        // return false, so the view handles them normally.
                        return true;
                    }
                }

                return false;
            }
        };
    }
}
