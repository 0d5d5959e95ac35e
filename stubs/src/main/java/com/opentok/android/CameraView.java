// Stand-in for the OpenTok Android SDK (com.opentok.android), because the served SDK loads native
// libraries that cannot run on the JVM and a video session needs OpenTok's service. Only the
// members the app uses; see Session for how sessions in one process reach each other.
package com.opentok.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The video view of a publisher or subscriber. No camera picture exists here: while the video is
 * on it shows a translucent grey picture (names behind it stay readable) with the camera's label
 * at its foot, and nothing while it is off.
 */
class CameraView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean on = true;
    String label;

    CameraView(Context context) {
        super(context);
    }

    void show(boolean on, String label) {
        this.on = on;
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!on) return;
        paint.setColor(0x8078909C);
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        if (label != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(label, 16, getHeight() - 16, paint);
        }
    }
}
