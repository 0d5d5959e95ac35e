/*
 * Fetches documents and attachments from the API as PDF bytes and writes them to one temporary
 * file in app storage. The file's path is published through pdfFilePath, and null there means no
 * file is coming. The class also reads documents and signatures from the local database and marks
 * a synced document as read on a single background executor. It uploads a captured signature
 * image, with its timestamps, location and chosen option, as a multipart request. Network
 * callbacks drive the calling activity directly, so fetches need a ViewDocumentActivity and
 * signing needs a SignatureCaptureActivity. The login token is read from shared preferences on
 * each network call.
 */
package app.evrinor.incase.repositories;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.SignatureCaptureActivity;
import app.evrinor.incase.ViewDocumentActivity;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.DocumentsApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.utilities.ApiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Documents {

  public static final String TAG = Messages.class.getSimpleName();

  /**
   * One background thread, so the database work queued by markAsRead runs one task at a time in
   * the order submitted.
   */
  Executor executor = Executors.newSingleThreadExecutor();
  AppDatabase db;
  /**
   * Stays null when the constructor receives null. Every network and file method reads it, so
   * those methods need an instance built with a real context.
   */
  private Context context;

  /**
   * For retrieving single document on viewing details activity
   */

  public MutableLiveData<String> pdfFilePath = new MutableLiveData<>();

  public Documents(Context context) {
    if(context != null) {
      this.context = context;
    }
    this.db = AppDatabase.getDatabase(context);
  }

  /**
   * Returns a live query, so observers get the stored document again each time its row changes.
   */
  public LiveData<Document> getDocument(long documentId){
    return db.documentDao().getDocumentFor(documentId);
  }

  /**
   * All documents linked to one update, delivered as a live list that refreshes when those rows
   * change.
   */
  public LiveData<List<Document>> getDocumentsForUpdate(long updateId){
    return db.documentDao().getDocumentsForUpdate(updateId);
  }

  /**
   * Retrieving document from API
   */

  public void retrieveDocument(long documentId, Activity activity, boolean isMessagingActivity) {
    ((ViewDocumentActivity)activity).showProgressBar();

    // Empty when no login token is stored; the request is still sent with that value.
    String authToken = context.getSharedPreferences(
        context.getString(R.string.preference_file_key),
        Context.MODE_PRIVATE)
        .getString("LOGIN_TOKEN", "");

    // A document id goes to the documents endpoint. When the viewer was opened from messaging, the
    // same id is sent to the messaging endpoint as an attachment id instead. Both branches handle
    // results in the same way.
    if(!isMessagingActivity)
      IncaseApiClient
        .getAuthorizedInstance(authToken, false)
        .getDocumentsApi()
        .getDocument(documentId).enqueue(new Callback<ResponseBody>() {
          @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // A 204 has no body to copy into a file, so it joins the other non-success codes and
            // the dialog shows the code.
            if (response.isSuccessful() && response.code() != 204) {
              // The whole copy finishes and the path is posted before hideProgressBar runs, so the
              // bar stays visible during the write.
              displayPdf(response, (ViewDocumentActivity) activity);
              ((ViewDocumentActivity) activity).hideProgressBar();
            } else {
              ((ViewDocumentActivity) activity).showErrorDialog(response.code());
            }
          }

          // On a network failure observers receive null and no error dialog is shown; only the
          // progress bar is hidden.
          @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
            pdfFilePath.postValue(null);
            ((ViewDocumentActivity)activity).hideProgressBar();
          }
        });
    else
      IncaseApiClient
      .getAuthorizedInstance(authToken, false)
      .getMessagingApi()
      .getAttachment(documentId).enqueue(new Callback<ResponseBody>() {
      // Same handling as the documents branch, applied to the messaging attachment response.
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful() && response.code() != 204) {
          displayPdf(response, (ViewDocumentActivity) activity);
          ((ViewDocumentActivity) activity).hideProgressBar();
        } else {
          ((ViewDocumentActivity) activity).showErrorDialog(response.code());
        }
      }

      // As above, a transport failure posts null and hides the progress bar.
      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        pdfFilePath.postValue(null);
        ((ViewDocumentActivity)activity).hideProgressBar();
      }
    });
  }

  /**
   * Same flow as retrieveDocument, but the id is looked up through the attachments endpoint.
   */
  public void retrieveAttachedDocument(long attachedDocId, Activity activity){
    ((ViewDocumentActivity)activity).showProgressBar();

    // Falls back to a fixed default string rather than an empty one when no login token is stored.
    String authToken = context.getSharedPreferences(
        context.getString(R.string.preference_file_key),
        Context.MODE_PRIVATE)
        .getString("LOGIN_TOKEN", "DEFAULT!!!");

    IncaseApiClient
        .getAuthorizedInstance(authToken, false)
        .getAttachmentsApi()
        .getAttachment(attachedDocId).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // As with the other two fetches, a 204 counts as failure because there is no body to write.
        if (response.isSuccessful() && response.code() != 204) {
          displayPdf(response, (ViewDocumentActivity) activity);
          ((ViewDocumentActivity) activity).hideProgressBar();
        } else {
          ((ViewDocumentActivity) activity).showErrorDialog(response.code());
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        pdfFilePath.postValue(null);
        ((ViewDocumentActivity)activity).hideProgressBar();
      }
    });

  }


  /**
   * Streams the response body into incasepdf.pdf inside an incasetemporaryfilestorage folder under
   * filesDir. Each download overwrites the last one, so only the most recent document is on disk.
   * Copy errors are logged and never thrown, and callers learn the outcome only through
   * pdfFilePath.
   */
  private void displayPdf(Response<ResponseBody> response, ViewDocumentActivity activity){
    // write the pdf to a temporary file and publish its path once the file is closed
    InputStream inputStream = null;
    OutputStream outputStream = null;
    boolean copied = false;

    File fileroot = new File(context.getFilesDir(), "incasetemporaryfilestorage");
    // The result is ignored because mkdir returns false when the folder already exists, which is
    // the normal case after the first download.
    fileroot.mkdir();

    Timber.d("onResponse: fileroot.exists after mkdir? %s", fileroot.isDirectory());

    // Callers pass only successful responses other than 204, which is what lets this read the body
    // without a null check.
    inputStream = response.body().byteStream();

    File pdfFile = new File(fileroot.getAbsolutePath(),  "incasepdf.pdf");
    Timber.d("onResponse: file root path: %s", fileroot.getAbsolutePath());
    Timber.d("onResponse: file root path exists? %s", fileroot.exists());

    try {
      if(!pdfFile.exists()) {
        pdfFile.getParentFile().mkdirs();
        // Despite the variable name, this holds whether createNewFile made a new empty file. That
        // creation is the only case the branch below logs.
        boolean deleted = pdfFile.createNewFile();
        if(deleted){
          Timber.d("File successfully deleted");
        } else {
          Timber.d("Error while deleting the file");
        }

      }
      // Opening with append set to false truncates any existing file, so a shorter new PDF cannot
      // keep trailing bytes from an older one.
      outputStream = new FileOutputStream(pdfFile, false);

      // The body is copied in 1 KB chunks. For example, a 2500-byte body is written as 1024, 1024
      // and then 452 bytes before read returns -1.
      byte[] buffer = new byte[1024];
      int bytesRead = -1;

      Timber.d("Attempting to write to: " + fileroot + "/incasepdf.pdf");

      while ((bytesRead = inputStream.read(buffer)) != -1) {
        if (bytesRead >= 0)
          outputStream.write(buffer, 0, bytesRead);
        Timber.d("doInBackground: Writing buffer to output stream");
      }
      Timber.d("doInBackground: Flushing output stream");
      outputStream.flush();
      Timber.d("doInBackground: Output flushed");
      // Set only after the loop and flush both finish, so an exception part way through leaves it
      // false and null is posted instead of a path.
      copied = true;

    } catch(FileNotFoundException e){
      Timber.e("doInBackground: file not found exception thrown " + fileroot.getAbsolutePath() + " incasepdf.pdf");
      Timber.e(e);
    } catch (IOException e) {
      Timber.e("doInBackground: IOException thrown");
      Timber.e(e);
    } finally {
      try {
        // When the output stream never opened, nothing is posted at all, so observers receive
        // neither a path nor null.
        if(outputStream != null){
          outputStream.close();
          Timber.d("doInBackground: output stream close successfully");
          // The path is posted only when the whole copy completed; null tells observers that no
          // file is coming.
          pdfFilePath.postValue(copied ? pdfFile.getAbsolutePath() : null);
        } else {
          Timber.d("doInBackground: Output stream is null");
        }
      } catch(IOException e){
        // A failed close is only logged. Because the post comes after close, observers get no
        // value in that case either.
        Timber.e(e, "doInBackground: Couldn't close output stream");
        Timber.e(e);
      }
    }// end of finally

  }

  //Singleton pattern

  private static volatile Documents instance;

  /**
   * Builds the shared instance lazily with the first caller's context; contexts passed by later
   * callers are ignored.
   */
  public static Documents getInstance(Context context) {
    if (instance == null) {
      instance = new Documents(context);
    }
    return instance;
  }

  /**
   * Runs on the executor because the database reads and writes block. Only documents returned by
   * getSyncDocumentFor are touched, and read_at is written only while it is still null, so repeat
   * calls keep the first timestamp.
   */
  public void markAsRead(long documentId){
    //if SYNC option, update read_at
    executor.execute(()->{
      Document doc = db.documentDao().getSyncDocumentFor(documentId);
      // Epoch milliseconds taken when the task runs on the executor, not when markAsRead was
      // called.
      long millis = new Date().getTime();
      if(doc != null && doc.getRead_at() == null) {
        db.documentDao().updateReadAt(millis, documentId);
      }
    });
  }


  /**
   * SIGNATURE
   */

  public void signDocument(byte[] signature, long documentId, long updateId, String lat, String longg, String readAt,
      String confirmReadAt, String signedAt, String selectedOption, String longSignedAt, String docRepTimestamp,
      Activity activity) {

    // The PNG bytes go to a file first because the multipart part below is built from a File.
    File file = addSignatureToFile(signature);
    String signatureToken = context.getSharedPreferences(
        context.getString(R.string.preference_file_key),
        Context.MODE_PRIVATE)
        .getString("LOGIN_TOKEN", "");

    DocumentsApi api = IncaseApiClient
        .getAuthorizedInstance(signatureToken, false)
        .getDocumentsApi();

    MultipartBody.Part multipartFile = MultipartBody.Part
        .createFormData("signature", "signature.png", RequestBody.create(MediaType.parse("image/png"), file));
    // These optional parts stay null when their argument is null, and they are handed to sign as
    // null.
    RequestBody latitude = null;
    RequestBody longitude = null;
    RequestBody read_at = null;
    RequestBody signOption = null;
    RequestBody doc_rep_timestamp = null;

    if(docRepTimestamp != null)
      doc_rep_timestamp = RequestBody.create(docRepTimestamp, MediaType.parse("text/plain"));

    if(readAt != null)
       read_at = RequestBody.create(readAt, MediaType.parse("text/plain"));

    if(lat != null)
      latitude = RequestBody.create(lat, MediaType.parse("text/plain"));

    if(longg != null)
      longitude = RequestBody.create(longg, MediaType.parse("text/plain"));

    if(selectedOption != null)
      signOption = RequestBody.create(selectedOption, MediaType.parse("text/plain"));

    // These three parts are built unconditionally, so confirmReadAt, signedAt and longSignedAt are
    // expected to be non-null.
    RequestBody confirmReadAtRequestBody = RequestBody.create(confirmReadAt, MediaType.parse("text/plain"));
    RequestBody signedAtRequestBody = RequestBody.create(signedAt, MediaType.parse("text/plain"));
    RequestBody longSignedAtRequestBody = RequestBody.create(longSignedAt,
        MediaType.parse("text/plain"));
    // The device's time zone id, such as Europe/London, is sent with the timestamps.
    RequestBody system_timezone =  ApiUtils.createPartFromString(TimeZone.getDefault().getID());

    // Arguments are positional, so their order must match the sign declaration in DocumentsApi.
    api.sign(multipartFile, documentId, updateId, latitude, longitude, read_at,
        confirmReadAtRequestBody, signedAtRequestBody, system_timezone, signOption, longSignedAtRequestBody,
        doc_rep_timestamp).enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Timber.d("onResponse: Posted the signature successfully");
        Timber.d("onResponse: headers: %s", response.headers());
        Timber.d("onResponse: message: %s", response.message());
        Timber.d("onResponse: body: %s", response.body());
        Timber.d("onResponse: code: %s", response.code());
        // Only a successful response updates the local signature record and closes the screen.
        // Otherwise the user stays on the screen with the progress bar hidden, so they can try
        // again.
        if(response.isSuccessful()) {
          Toast.makeText(Documents.this.context, "The signature has been sent", Toast.LENGTH_SHORT).show();

          //Update DB object
          ((SignatureCaptureActivity)activity).updateDbSignatureFor(documentId);

          ((SignatureCaptureActivity)activity).closeActivity();
        } else {
          Toast.makeText(Documents.this.context, "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
          ((SignatureCaptureActivity)activity).hideProgressBar();
        }
        try {
          // errorBody is null on a successful response. The broad catch below also absorbs that
          // case, so it only logs.
          Timber.d("onResponse: errorBody: %s", response.errorBody().string());
        } catch (Exception e){
          Timber.d("onResponse: can't show error body");
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Timber.d("onResponse: Posted the signature failed");
        Timber.e(t, "onFailure: Posting signature failed");
        // A transport failure gets the same message and UI reset as a rejected response.
        Toast.makeText(Documents.this.context, "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
        ((SignatureCaptureActivity)activity).hideProgressBar();
      }
    });
  }

  /**
   * Always targets the same signature.png in filesDir. A write failure is only logged, so the
   * returned file may be missing or partial and is uploaded as it is.
   */
  private File addSignatureToFile(byte[] signature) {
    File file = new File(context.getFilesDir(), "signature.png");

    // Any earlier signature file is removed first. A failed delete is only logged and the write
    // still goes ahead.
    if(file.exists()){
      boolean deleted = file.delete();
      if(deleted){
        Timber.d("File successfully deleted");
      } else {
        Timber.d("Error while deleting the file");
      }
    }


    try(FileOutputStream fos = new FileOutputStream(file.getPath())) {
      fos.write(signature);
    } catch (IOException e) {
      Timber.e(e, "Exception in photoCallback");
    }
    return file;
  }

  /**
   * Live list of the signature rows stored for one document.
   */
  public LiveData<List<DocumentSignature>> getSignaturesFor(long docId) {
    return db.documentDao().getSignaturesFor(docId);
  }
}
