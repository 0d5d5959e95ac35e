package app.evrinor.incase.utilities;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtils {

    /**
     * Multiplies the colour's brightness (HSV value) by factor, at most to full brightness; alpha
     * is kept. A factor of 1.15 gives a colour 15% brighter.
     */
    public static int lightenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example, a value of 0.9 times 1.15 is 1.035, capped to 1. Black, with value 0, stays
        // black.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
