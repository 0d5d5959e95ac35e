package app.evrinor.incase;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * One attachment picked for sending: an image ("BITMAP") with its preview bitmap, or a document
 * ("PDF", "DOC", "DOCX") copied to a cache file. The uri points at the file that gets uploaded.
 */
public class AttachmentElement {
    private Bitmap bitmap;
    private File file;
    private final Uri fileUri;
    private final String type;

    /**
     * Image form: the file stays null, so the bitmap and the uri describe the attachment.
     */
    public AttachmentElement(Bitmap bitmap, Uri fileUri, String type) {
        this.bitmap = bitmap;
        this.fileUri = fileUri;
        this.type = type;
    }

    /**
     * Document form: the bitmap stays null, which is why getBitmap returns null for documents.
     */
    public AttachmentElement(File file, Uri fileUri, String type) {
        this.file = file;
        this.fileUri = fileUri;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Null for documents.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getFileUri() {
        return fileUri;
    }
}
