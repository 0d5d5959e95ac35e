/*
 * Gives one shared access point for reading a document's signatories and its selectable options
 * from the app database. Both reads are returned as LiveData queries keyed by the document id. The
 * database handle is fetched once, when the single instance is built.
 */
package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.DocumentOption;
import app.evrinor.incase.roommodel.DocumentSignature;

import java.util.List;

public class DocumentOptions {

  AppDatabase db;

  private static DocumentOptions instance;

  /**
   * Synchronized so two threads calling it at first use cannot build two instances; the first
   * caller's context is the one kept, and later contexts are ignored.
   */
  public static synchronized DocumentOptions getInstance(Context context) {
    if (instance == null) {
      instance = new DocumentOptions(context);
    }
    return instance;
  }

  private DocumentOptions(Context context) {
    this.db = AppDatabase.getDatabase(context);
  }

  public LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId){
    return db.signatoriesDao().getSignatoriesForDocument(documentId);
  }

  public LiveData<List<DocumentOption>> getOptionsForDocument(long documentId){
    return db.documentDao().getOptionsFor(documentId);
  }

}
