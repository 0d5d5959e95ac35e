/*
 * Keeps one shared instance that exposes a MutableLiveData list of cases to the UI. It holds the
 * app database and a single background executor for database work.
 */
package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.Case;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FilingCabinet {
  public static final String TAG = "FilingCabinet";

  public MutableLiveData<List<Case>> cases;
  AppDatabase db;

  //Single background thread for database work
  Executor executor = Executors.newSingleThreadExecutor();

  private FilingCabinet(Context context) {
    this.db = AppDatabase.getDatabase(context);
  }

  /**
   * Singleton pattern
   */

  private static volatile FilingCabinet instance;

  /**
   * Not synchronized. The first caller's context builds the instance, and contexts passed by later
   * callers are ignored.
   */
  public static FilingCabinet getInstance(Context context) {
    if (instance == null) {
      instance = new FilingCabinet(context);
    }
    return instance;
  }
  
  /**
   * UI interface
   */

  public MutableLiveData<List<Case>> getCases() {
    return cases;
  }
}
