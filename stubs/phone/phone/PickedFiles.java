/*
 * Serves added files read-only as content uris: add keys each file by the map's size and its name
 * (the first a.pdf becomes 0/a.pdf), query gives only its name and length, openFile gives a
 * read-only descriptor, and every write throws.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part (not app code): the provider of the gallery and the file chooser, as the apps
 * answering `pick` hand out their files: content:// uris with a display name, a size and a type.
 */
public class PickedFiles extends ContentProvider {
    static final String AUTHORITY = "phone.files";
    private final Map<String, File> files = new HashMap<>();

    Uri add(File file) {
        String key = files.size() + "/" + file.getName();
        files.put(key, file.getAbsoluteFile());
        return Uri.parse("content://" + AUTHORITY + "/" + key);
    }

    private File file(Uri uri) throws FileNotFoundException {
        File f = files.get(uri.getPath().substring(1));
        if (f == null) throw new FileNotFoundException(uri.toString());
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = files.get(uri.getPath().substring(1));
        if (f == null) return null;
        MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        c.addRow(new Object[]{f.getName(), f.length()});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
