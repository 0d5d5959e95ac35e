package app.evrinor.incase.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import app.evrinor.incase.R;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.NetworkConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Helpers for requests: the backend chosen in EnvironmentSwitcherActivity, multipart parts and
 * permission checks.
 */
public class ApiUtils {

    /**
     * Preference file of the environment choice. It is apart from the main preference file, so a
     * logout keeps the chosen backend.
     */
    public static final String ENVIRONMENT_PREFS = "app.evrinor.incase.ENVIRONMENT";
    // The base URLs as EnvironmentSwitcherActivity stores them; a missing key keeps the built-in URL.
    public static final String KEY_API_BASE_URL = "API_BASE_URL";
    public static final String KEY_DIRECT_ID_URL = "DIRECT_ID_URL";
    public static final String KEY_SUMSUB_URL = "SUMSUB_URL";

    /**
     * Applies the stored environment to NetworkConfiguration and rebuilds both cached clients,
     * because a client keeps the base URL it was built with.
     */
    public static void setEnvironmentSwitcherValues(Context context) {
        SharedPreferences environment = context.getSharedPreferences(ENVIRONMENT_PREFS, Context.MODE_PRIVATE);
        String baseUrl = environment.getString(KEY_API_BASE_URL, null);
        // Without a stored base URL nothing changes, not even the other two URLs, and no client is
        // rebuilt.
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            return;
        }
        baseUrl = baseUrl.trim();
        // Retrofit only accepts a base URL that ends in "/".
        NetworkConfiguration.INCASE_API_BASEURL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        NetworkConfiguration.DIRECT_ID_URL = environment.getString(KEY_DIRECT_ID_URL, NetworkConfiguration.DIRECT_ID_URL);
        NetworkConfiguration.SUMSUB_API_ID_CHECK_URL = environment.getString(KEY_SUMSUB_URL, NetworkConfiguration.SUMSUB_API_ID_CHECK_URL);

        // With no one logged in, the authorized client is built with the placeholder token.
        String token = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULT!!!");
        IncaseApiClient.getAnonymousInstance(true);
        IncaseApiClient.getAuthorizedInstance(token, true);
    }

    /**
     * Reads the whole file behind the uri (file or content scheme) into a part named "file[]",
     * with the file's name and its MIME type. An unreadable file gives an empty part.
     */
    public static MultipartBody.Part prepareFilePart(Context context, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        // The resolver knows the type of content uris; file uris fall back to the extension.
        String mimeType = resolver.getType(fileUri);
        if (mimeType == null) {
            // This gives an empty string, not null, when there is no extension, so toLowerCase
            // does not throw.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // Stays empty when there is no stream or reading fails, so the part is still built, with
        // zero bytes.
        byte[] bytes = new byte[0];
        try (InputStream inputStream = resolver.openInputStream(fileUri)) {
            if (inputStream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                // The whole file is held in memory before the part is built.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                bytes = outputStream.toByteArray();
            }
        } catch (IOException | SecurityException e) {
            Timber.e(e);
        }
        // An unknown type is sent as application/octet-stream.
        RequestBody requestFile = RequestBody.create(bytes, MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"));
        return MultipartBody.Part.createFormData("file[]", getFileName(context, fileUri), requestFile);
    }

    public static RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(descriptionString, MediaType.parse("text/plain"));
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or permission list, or an empty list, gives true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The display name a content provider gives, else the last path segment of the uri.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider has no display name column.
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            }
        }
        if (result == null) {
            // This can itself be null for a uri without a path, so the result may be null.
            result = uri.getLastPathSegment();
        }
        return result;
    }
}
