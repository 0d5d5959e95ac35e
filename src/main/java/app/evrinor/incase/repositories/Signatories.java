package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.roommodel.DocumentSignature;

import java.util.List;

/**
 *
 * java class that handles getting data from the room database
 * for signatories
 */
public class Signatories {

    /**
     * Set once and reused for the whole process; the first caller's context is used to open the
     * database.
     */
    private static Signatories instance;

    AppDatabase db;

    /**
     *
     * @param context the context that is calling the instance
     * @return instance of the singleton Signatories java class
     *
     * This method gets the singleton instance of the Signatories class
     */

    public static synchronized Signatories getInstance(Context context) {
        // getInstance is synchronized, so only one instance is created even with concurrent
        // callers.
        if (instance == null) {
            instance = new Signatories(context);
        }
        return instance;
    }

    /**
     *
     * @param context the context calling the Signatories constructor
     *
     * init the Signatories Constructor with a context, the context will be used to init the AppDatabase
     */

    private Signatories(Context context) {
        // The database comes from the context given on first use, and later contexts are ignored.
        db = AppDatabase.getDatabase(context);
    }
    /**
     *
     * @param documentId the id of the document
     * @return list of document signatures
     *
     * Method to get all the document signatures for a particular document
     */

    public LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId) {
        // Returns LiveData, which Room updates whenever the signatures change and queries off the
        // main thread.
        return db.signatoriesDao().getSignatoriesForDocument(documentId);
    }

}
