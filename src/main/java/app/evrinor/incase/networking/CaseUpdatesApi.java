/*
 * Retrofit endpoints for reading a case's updates and for sending a PATCH on one update. A nested
 * AsyncTask copies a downloaded stream into one fixed PDF file in the public Documents directory.
 * The task returns the file's absolute path and also posts it to a LiveData that observers can
 * watch.
 */
package app.evrinor.incase.networking;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.apimodel.Updates.UpdateCaseDto;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

import timber.log.Timber;

public interface CaseUpdatesApi {
/**
 * fetches the updates of a case from the server
 *
 * GET
 *
 * @param caseId the id of the case whose updates are fetched
* */
    @GET("api/v1/cases/{caseId}/updates")
    Call<UpdateCaseDto> getCase(@Path("caseId") long caseId);

    //to confirm case update is read
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @PATCH("api/v1/updates/update/{updateId}")
    Call<ResponseBody> updateCaseUpdate(@Path("updateId") long updateId, @Body JsonObject body);

    /**
     * Run with execute(stream); doInBackground copies the stream off the main thread and
     * onPostExecute gets its return value. A failed copy yields null.
     */
    class DownloadPdfAsyncTask extends AsyncTask<InputStream, Void , String>{
        private static final String TAG = DownloadPdfAsyncTask.class.getSimpleName();
        /**
         * The name of the subfolder of the public Documents directory that holds the written file.
         */
        final String appDirectoryName = "incasetemporaryfilestorage";
        /**
         * The directory is created before writing if it is missing.
         */
        final File fileRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),appDirectoryName);
        /**
         * The same name is reused on every run, so each download replaces the file from the
         * previous one.
         */
        final String filename = "incasepdf.pdf";
        /**
         * Set only on success and never on failure, so observers that wait for a path get nothing
         * when the copy fails.
         */
        public MutableLiveData<String> downloadedFilePath = new MutableLiveData<>();
        @Override
        protected String doInBackground(InputStream... inputStreams) {
            // Only the first stream is read; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException here.
            InputStream inputStream = inputStreams[0];
            File caseDocumentsFile = new File(fileRoot, filename);
            OutputStream outputStream = null;
            // The result of mkdirs is ignored, and it is also false when the folder already
            // exists. A folder that truly cannot be made shows up as the FileNotFoundException
            // from the FileOutputStream below.
            fileRoot.mkdirs();
            try{
                // FileOutputStream truncates an existing file, so nothing left over from an
                // earlier PDF remains.
                outputStream = new FileOutputStream(caseDocumentsFile);
                byte[] buffer = new byte[1024];
                int len;
                Log.d(TAG,"Attempting to write to: "+fileRoot+"/"+filename);

                // read returns the number of bytes it filled, or -1 at end of stream. A 2500-byte
                // body is written as 1024, 1024 and then 452 bytes before the loop ends.
                while ((len = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, len);
                    Log.d(TAG,"doInBackground: Writing buffer to output stream");
                }
                Log.d(TAG,"doInBackground: Flushing output stream");
                outputStream.flush();
                Log.d(TAG,"doInBackground: Output flushed");
            }catch (FileNotFoundException e){
                Log.e(TAG, "doInBackground: file not found exception thrown "+fileRoot.getAbsolutePath()+" "+filename );
                Timber.e(e);
                return null;
            }catch (IOException ioException){
                Log.e(TAG, "doInBackground: IOException thrown" );
                Timber.e(ioException);
                return null;
            }finally {
                // The finally block runs after the catch blocks return null too, so the output
                // stream is closed on every path that opened it.
                try {
                    if(outputStream != null){
                        outputStream.close();
                        Log.d(TAG, "doInBackground: output stream close successfully");
                    }else{
                        Log.d(TAG, "doInBackground: Output stream is null");
                    }
                }catch (IOException e){
                    Log.e(TAG, "doInBackground: Couldn't close output stream", e);
                    Timber.e(e);
                    // A failure to open, write or close returns null and reports no path.
                    return null;
                }
            }
            // postValue is used because this runs on a background thread. Observers get the path
            // only after a successful write.
            downloadedFilePath.postValue(caseDocumentsFile.getAbsolutePath());
            // This value reaches onPostExecute on the main thread, alongside the postValue above.
            return caseDocumentsFile.getAbsolutePath();

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; result is null whenever doInBackground hit an exception.
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: "+result);
        }
    }
}
