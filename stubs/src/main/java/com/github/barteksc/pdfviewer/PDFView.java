// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer), because the served
// viewer loads the native pdfium library, which cannot run on the JVM. Only the members the app
// calls: it reads the document's page count, reports it and shows it as text, and draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    /** A page object, not the /Pages tree nodes. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /** Where the pages would be drawn: the number of pages read. */
    private final TextView pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageCount = new TextView(context);
        pageCount.setGravity(Gravity.CENTER);
        addView(pageCount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * The page count from PdfRenderer where the platform can open the file, else the number of
     * page objects in the file's bytes.
     */
    static int countPages(File file) throws IOException {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            if (renderer.getPageCount() > 0) {
                return renderer.getPageCount();
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // The platform renderer cannot read it here; count the page objects instead.
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher matcher = PAGE_OBJECT.matcher(bytes.toString("ISO-8859-1"));
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignored in this stub, since no pages are drawn; the library puts this gap between pages.
         */
        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * Ignored in this stub; the library draws annotations such as comments and form fields
         * when this is true.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Reads the file off the main thread and reports on the main looper: the page count to
         * onLoad, or a failure to read it to onError.
         */
        public void load() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    int pages = countPages(file);
                    mainHandler.post(() -> {
                        pageCount.setText(pages == 1 ? "1 page" : pages + " pages");
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.loadComplete(pages);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(() -> {
                        if (onErrorListener != null) {
                            onErrorListener.onError(e);
                        }
                    });
                }
            }).start();
        }
    }
}
