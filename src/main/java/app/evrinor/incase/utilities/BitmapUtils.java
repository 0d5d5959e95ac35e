package app.evrinor.incase.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Bitmap helpers for attachments and the chat colours of video calls.
 */
public class BitmapUtils {

    // Hue of the last colour handed out, in [0, 1); it starts at a random place.
    private static double hue = Math.random();

    /**
     * Decodes the file at the path; null when there is no path or it cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A new bitmap is returned; the source is left as it is.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A time stamp for file names, for example "20200305_140709".
     */
    public static String getTimeStamp() {
        // Locale.US keeps the digits ASCII whatever the device's language; the time is local.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Writes the bitmap as a JPEG of quality 100 to the file.
     */
    public static void convertBitmapToFile(Bitmap bitmap, File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Scales the bitmap down so its longer side is at most maxDimension, then lowers the JPEG
     * quality until it takes at most maxBytes (or the quality reaches 10) and decodes that JPEG.
     * Null gives null.
     */
    public static Bitmap getCompressedBitmap(Bitmap bitmap, int maxBytes, int maxDimension) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        Bitmap scaled = bitmap;
        if (longer > maxDimension) {
            float ratio = (float) maxDimension / longer;
            // For example, 4000×3000 with maxDimension 1000 gives ratio 0.25 and 1000×750.
            // Math.max keeps a thin side from rounding to 0, which createScaledBitmap rejects.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        }
        int quality = 100;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // Quality goes 100, 90, ..., 10, so there are at most nine re-encodes. The result can
        // still exceed maxBytes at 10.
        while (outputStream.size() > maxBytes && quality > 10) {
            quality -= 10;
            outputStream.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        byte[] bytes = outputStream.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the JPEG cannot be decoded, the scaled bitmap is returned instead.
        return compressed != null ? compressed : scaled;
    }

    /**
     * Each call moves the hue on by the given fraction of the colour circle (the golden ratio
     * conjugate spreads the colours evenly), with a fixed saturation and brightness.
     */
    public static synchronized int generateRandomColor(double hueStep) {
        // For example, hue 0.8 with step 0.618 wraps to 0.418.
        hue = (hue + hueStep) % 1.0;
        // HSVToColor takes the hue in degrees, so the fraction is scaled by 360.
        return Color.HSVToColor(new float[]{(float) (hue * 360), 0.5f, 0.85f});
    }
}
