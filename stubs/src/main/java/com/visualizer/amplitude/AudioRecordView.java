// Stand-in for com.visualizer.amplitude.AudioRecordView (the audio amplitude visualizer library),
// because no registry here serves it. A small working replacement with only the members the app
// calls: update(int) and recreate().
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one vertical bar per update, newest on the right, centred on the middle line; bars that
 * no longer fit scroll off to the left.
 */
public class AudioRecordView extends View {
    private static final float MAX_AMPLITUDE = 32767f;
    private final List<Float> bars = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barSpace;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        barSpace = density;
        // The colour and sizes are fixed in this stub, unlike the library, which reads them from
        // XML attributes such as chunkColor.
        paint.setColor(Color.parseColor("#FF5722"));
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Adds a bar whose height is the amplitude's share of the loudest 16-bit sample.
     */
    public void update(int amplitude) {
        bars.add(Math.min(1f, Math.max(0f, amplitude / MAX_AMPLITUDE)));
        int fits = (int) (getWidth() / (barWidth + barSpace)) + 1;
        while (getWidth() > 0 && bars.size() > fits) {
            bars.remove(0);
        }
        invalidate();
    }

    /**
     * Clears every bar.
     */
    public void recreate() {
        bars.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float x = getWidth() - barWidth / 2;
        for (int i = bars.size() - 1; i >= 0 && x >= 0; i--) {
            float half = Math.max(barWidth / 2, bars.get(i) * middle);
            canvas.drawLine(x, middle - half, x, middle + half, paint);
            x -= barWidth + barSpace;
        }
    }
}
