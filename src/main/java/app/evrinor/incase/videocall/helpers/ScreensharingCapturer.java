/*
 * Capture runs as a runnable that reposts itself on a HandlerThread created by startCapture and
 * quit by stopCapture, with the capturing flag checked at start, at stop and on every tick.
 * captureFrame refills one reused int array and sets width and height, which getCaptureSettings
 * reports, so both are 0 before the first image has been read.
 */
package app.evrinor.incase.videocall.helpers;

import android.content.Context;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import com.opentok.android.BaseVideoCapturer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Video source of the screen-share publisher. While capturing it polls the first ImageReader of
 * the list (the one the virtual display of the screen draws into; the list may still be empty
 * when capture starts) about FPS times a second on its own thread, turns the latest RGBA_8888
 * image into ARGB pixels and hands them to the publisher.
 */
public class ScreensharingCapturer extends BaseVideoCapturer {

    private static final int FPS = 15;

    private final ArrayList<ImageReader> imageReaders;
    private HandlerThread captureThread;
    private Handler captureHandler;
    private boolean capturing = false;
    private int width = 0;
    private int height = 0;
    private int[] frame;

    private final Runnable newFrame = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            captureFrame();
            // Reposts 1000 / 15 = 66 ms (integer division) after a frame was handled, so each
            // interval also includes the time captureFrame itself took.
            captureHandler.postDelayed(this, 1000 / FPS);
        }
    };

    public ScreensharingCapturer(Context context, ArrayList<ImageReader> imageReaders) {
        // Keeps the caller's list, not a copy, so a reader added to it after construction is used
        // by the next tick.
        this.imageReaders = imageReaders;
    }

    @Override
    public void init() {
    }

    @Override
    public synchronized int startCapture() {
        if (!capturing) {
            capturing = true;
            captureThread = new HandlerThread("ScreensharingCapturer");
            captureThread.start();
            captureHandler = new Handler(captureThread.getLooper());
            captureHandler.post(newFrame);
        }
        return 0;
    }

    @Override
    public synchronized int stopCapture() {
        if (capturing) {
            capturing = false;
            // Dropping the queued tick and quitting the thread safely, which discards delayed
            // messages, ends the loop; a later startCapture makes a new thread and handler.
            captureHandler.removeCallbacks(newFrame);
            captureThread.quitSafely();
        }
        return 0;
    }

    @Override
    public void destroy() {
        stopCapture();
    }

    @Override
    public boolean isCaptureStarted() {
        return capturing;
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        CaptureSettings settings = new CaptureSettings();
        settings.fps = FPS;
        settings.width = width;
        settings.height = height;
        settings.format = ARGB;
        settings.expectedDelay = 0;
        return settings;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private void captureFrame() {
        if (imageReaders.isEmpty()) {
            return;
        }
        // Takes the newest image and drops older queued ones; it is null when nothing new arrived
        // since the last tick, and then the tick is skipped.
        Image image = imageReaders.get(0).acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            width = image.getWidth();
            height = image.getHeight();
            if (frame == null || frame.length != width * height) {
                frame = new int[width * height];
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are rowStride bytes apart, which can exceed width * pixelStride because
                    // of padding; with pixelStride 4 and rowStride 2944, pixel (1, 2) starts at 2
                    // * 2944 + 1 * 4 = 5892.
                    int offset = y * rowStride + x * pixelStride;
                    // The & 0xff gives 0 to 255; the byte 0xC8 would otherwise read as -56 and its
                    // sign bits would spill into the other channels.
                    int r = buffer.get(offset) & 0xff;
                    int g = buffer.get(offset + 1) & 0xff;
                    int b = buffer.get(offset + 2) & 0xff;
                    int a = buffer.get(offset + 3) & 0xff;
                    frame[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
                }
            }
            provideIntArrayFrame(frame, ARGB, width, height, 0, false);
        } finally {
            // The reader holds a limited number of images; one left open counts against that
            // limit, and acquireLatestImage fails once all are held.
            image.close();
        }
    }
}
