/*
 * Turns the result of a document picker, an image picker or a camera capture into attachment
 * elements. Each chosen item is copied into the activity's cache directory so later code works on
 * a local file URI. getAttachmentElement dispatches on the request code to one of two URI copiers,
 * or to the camera branch, which reads the file whose path createImageFile stored; createImageFile
 * must therefore run on the same instance before the camera result arrives. Both copiers get their
 * target from getCacheFile, which rejects names that resolve outside the cache.
 * getFileChooserIntent builds the document picker intent, and the static getImageUri saves a
 * bitmap into the shared image store.
 */
package app.evrinor.incase.ui.questiontypes;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class AttachmentHelper {
    private Activity activity;
    /**
     * Absolute path of the file made by the last createImageFile call. The camera branch of
     * getAttachmentElement reads it, and it stays null until createImageFile has run.
     */
    private String currentPhotoPath;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the result code is not RESULT_OK. Otherwise it returns a list that may be
     * empty, because items that fail to copy or decode are dropped rather than reported, so
     * callers must handle both cases. Request code 2777 is read as documents, 2666 as images, and
     * any other code as a camera capture.
     */
    public List<AttachmentElement> getAttachmentElement(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            List<AttachmentElement> attachmentElements = new ArrayList<>();
            if (requestCode == 2777) {
                if (data != null) {
                    // A multi-item result carries its URIs in ClipData, and getData is read only
                    // when ClipData is absent.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            AttachmentElement element = getDocumentAttachmentElementFromUri(data.getClipData().getItemAt(i).getUri());
                            if (element != null) {
                                attachmentElements.add(element);
                            }
                        }
                    } else {
                        AttachmentElement element = getDocumentAttachmentElementFromUri(data.getData());
                        if (element != null) {
                            attachmentElements.add(element);
                        }
                    }
                }
            } else if (requestCode == 2666) {
                if (data != null) {
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            AttachmentElement element = getImageAttachmentElementFromUri(data.getClipData().getItemAt(i).getUri());
                            if (element != null) {
                                attachmentElements.add(element);
                            }
                        }
                    } else {
                        AttachmentElement element = getImageAttachmentElementFromUri(data.getData());
                        if (element != null) {
                            attachmentElements.add(element);
                        }
                    }
                }
            } else {
                // Decodes the full-size capture from the path createImageFile recorded. If that
                // file cannot be decoded, the bitmap is null and no element is added.
                Bitmap bitmap = BitmapFactory.decodeFile(this.currentPhotoPath);
                try {
                    ExifInterface exif = new ExifInterface(this.currentPhotoPath);

                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Rotates the bitmap to match the EXIF orientation tag, e.g.
                    // ORIENTATION_ROTATE_90 turns it by 90. Any other value, including UNDEFINED
                    // and the mirrored orientations, leaves it as decoded.
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = BitmapUtils.rotateImage(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = BitmapUtils.rotateImage(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = BitmapUtils.rotateImage(bitmap, 270);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }

                if (bitmap != null) {
                    // The rotated full-size bitmap is written to a new cache file, and the element
                    // carries that file's URI. The in-memory bitmap given to the element is the
                    // compressed copy.
                    File cacheFileName = new File(activity.getCacheDir(), BitmapUtils.getTimeStamp() + "_captured" + ".jpg");
                    BitmapUtils.convertBitmapToFile(bitmap, cacheFileName);
                    Uri uri = Uri.parse(cacheFileName.toURI().toString());
                    Bitmap resized = BitmapUtils.getCompressedBitmap(bitmap, 3145728, 2000);
                    AttachmentElement element = new AttachmentElement(resized, uri, "BITMAP");
                    attachmentElements.add(element);
                }
            }
            return attachmentElements;
        } else {
            return null;
        }
    }

    /**
     * Copies the content behind uri into a cache file, decodes it and returns a BITMAP element
     * with a compressed bitmap and the cache file URI. It returns null if the descriptor is null
     * or an IOException occurs, which is logged. The nested catches close the stream and the
     * descriptor, and attach any close failures as suppressed exceptions.
     */
    private AttachmentElement getImageAttachmentElementFromUri(Uri uri) {
        AttachmentElement element = null;
        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();

        try {
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null);
            try {
                if (parcelFileDescriptor != null) {
                    FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    try {
                        File cacheFileName = getCacheFile(uri);
                        FileOutputStream outputStream = new FileOutputStream(cacheFileName);

                        IOUtils.copy(inputStream, outputStream);

                        Uri imageUri = Uri.parse(cacheFileName.toURI().toString());
                        Bitmap initial = BitmapFactory.decodeFile(cacheFileName.getPath());
                        Bitmap resized = BitmapUtils.getCompressedBitmap(initial, 3145728, 2000);
                        element = new AttachmentElement(resized, imageUri, "BITMAP");
                        // element is assigned before the output stream is closed, so an
                        // IOException on close is logged but the element is still returned.
                        outputStream.close();
                    } catch (Throwable throwable) {
                        try {
                            inputStream.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                        throw throwable;
                    }
                    inputStream.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (Throwable throwable) {
                try {
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    }
                    // Rethrowing sends IOExceptions to the catch below to be logged, while
                    // unchecked throwables keep propagating to the caller.
                    throw throwable;
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        return element;
    }

    /**
     * Resolves the name from ApiUtils.getFileName against the cache directory and compares
     * canonical paths, so a name with path segments cannot leave the cache. For example,
     * ../shared_prefs/x.xml canonicalises to a sibling of the cache directory and raises
     * IOException, which the callers log and turn into a null element.
     */
    private File getCacheFile(Uri uri) throws IOException {
        File cacheDir = activity.getCacheDir();
        File cacheFile = new File(cacheDir, ApiUtils.getFileName(activity, uri));
        // The trailing separator makes the prefix test match a whole directory; without it, a
        // sibling path such as cacheX/f would pass.
        String cachePath = cacheDir.getCanonicalPath() + File.separator;
        if (!cacheFile.getCanonicalPath().startsWith(cachePath)) {
            throw new IOException("File name outside of cache directory: " + cacheFile.getName());
        }
        return cacheFile;
    }

    /**
     * Copies into the cache the same way as the image path, but the element keeps the cache File
     * and is labelled from the MIME type the resolver reports. If getType returns null, the file
     * is still copied but null is returned.
     */
    private AttachmentElement getDocumentAttachmentElementFromUri(Uri uri) {
        AttachmentElement element = null;
        ContentResolver contentResolver = activity.getContentResolver();

        try {
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null);
            try {
                String extension = contentResolver.getType(uri);
                if (parcelFileDescriptor != null) {
                    FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    try {
                        File cacheFileName = getCacheFile(uri);
                        FileOutputStream outputStream = new FileOutputStream(cacheFileName);

                        IOUtils.copy(inputStream, outputStream);

                        Uri documentUri = Uri.parse(cacheFileName.toURI().toString());
                        // application/pdf maps to PDF and application/msword to DOC; any other
                        // non-null type is labelled DOCX.
                        if (extension != null) {
                            if (extension.equals("application/pdf")) {
                                element = new AttachmentElement(cacheFileName, documentUri, "PDF");
                            } else if (extension.equals("application/msword")) {
                                element = new AttachmentElement(cacheFileName, documentUri, "DOC");
                            } else {
                                element = new AttachmentElement(cacheFileName, documentUri, "DOCX");
                            }
                        }
                    } catch (Throwable throwable) {
                        try {
                            inputStream.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                        throw throwable;
                    }
                    inputStream.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (Throwable throwable) {
                try {
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    }
                    throw throwable;
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        return element;
    }

    /**
     * Saves inImage through MediaStore.Images.Media.insertImage and returns the URI that call
     * reports. On API 23 and later this needs WRITE_EXTERNAL_STORAGE. Without that permission, the
     * method only starts a request with code 2888 and returns Uri.EMPTY, so the caller must call
     * again once the permission is granted.
     */
    public static Uri getImageUri(Activity activity, Bitmap inImage) {
        Uri addedImageUri = Uri.EMPTY;
        if (Build.VERSION.SDK_INT >= 23) {
            String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            int REQUEST_STORAGE_PERMISSION = 2888;
            if (ApiUtils.hasPermissions(activity, storagePermissions)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), inImage, "image",
                        null);

                addedImageUri = Uri.parse(path);
            } else {
                ActivityCompat.requestPermissions(activity,  storagePermissions, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), inImage, "image",
                    null);
            addedImageUri = Uri.parse(path);
        }
        return addedImageUri;
    }


    /**
     * Creates an empty file in the app's external Pictures directory for the camera to write into,
     * and records its path for the camera branch. createTempFile puts a unique token between the
     * timestamped prefix and .jpg, so two calls in the same second still get different files.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        this.currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    public Intent getFileChooserIntent() {
        String[] mimeTypes = {"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }

    /**
     * Null until createImageFile has been called on this instance.
     */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
