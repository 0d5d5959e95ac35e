/*
 * Room migration from schema version 5 to 6. It adds three question columns: isRule defaults to 0
 * and isEnabled to 1, so old questions stay enabled non-rules, and skipTo is nullable text.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_5_6 {
    public static final Migration MIGRATION_5_6 = new Migration(5,6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'isRule' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'isEnabled' INTEGER NOT NULL DEFAULT 1");
            // With no NOT NULL, skipTo needs no default and existing rows hold null.
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'skipTo' TEXT");
        }
    };
}
