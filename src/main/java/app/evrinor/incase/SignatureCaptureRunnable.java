/*
 * Holds a SignatureCaptureActivity, an AppDatabase, an id and a text, and when run passes the last
 * three to the activity's _lambda$onCreate$0$SignatureCaptureActivity method.
 */
package app.evrinor.incase;

import app.evrinor.incase.database.AppDatabase;

public final class SignatureCaptureRunnable implements Runnable {
    /**
     * All four fields are final and set once by the constructor, so every run passes the same
     * values.
     */
    public final SignatureCaptureActivity activity;
    public final AppDatabase database;
    public final long id;
    public final String text;

    public SignatureCaptureRunnable(SignatureCaptureActivity activity, AppDatabase database, long id, String text) {
        this.activity = activity;
        this.database = database;
        this.id = id;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity._lambda$onCreate$0$SignatureCaptureActivity(this.database, this.id, this.text);
    }
}
