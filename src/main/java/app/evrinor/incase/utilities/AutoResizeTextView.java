/*
 * Shrinks single-line text in one-pixel steps until it fits the available width. The constructor
 * records the layout's text size as the ceiling. A text change measures against the current width,
 * while a size change only refits when the width changed. fitText measures with a copy of the
 * paint, then applies the chosen size in pixels.
 */
package app.evrinor.incase.utilities;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A single-line text view that shrinks its text, down to a third of the size set in the layout
 * (and not below 8sp), until the text fits its width. Longer text is then cut off as usual.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured once. Later setTextSize calls from fitText never raise this ceiling.
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        // Called from the super constructor through setText, before maxTextSize is set.
        if (maxTextSize == 0 || viewWidth <= 0) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // For example, a 48px maximum on a density-2 screen gives max(16, 16) = 16px as the lower
        // limit.
        float minTextSize = Math.max(maxTextSize / 3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
        float size = maxTextSize;
        // A copy, so trial sizes do not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        String text = getText().toString();
        // In the example above, a long text steps down from 48px and stops at 16px even if it
        // still does not fit.
        while (size > minTextSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Pixels, because both the ceiling and the measurements are in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
