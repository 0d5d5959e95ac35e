/*
 * Room migration from schema version 12 to 13: it adds an outstanding_updates count to Case, which
 * existing rows get as 0, and creates the VideoCall table keyed by id. It will not fail if
 * VideoCall already exists.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_12_13 {
    public static final Migration MIGRATION_12_13 = new Migration(12,13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite refuses to add a NOT NULL column without a default, so DEFAULT 0 is what lets
            // rows already in Case take the new column.
            database.execSQL("ALTER TABLE 'Case'  ADD COLUMN 'outstanding_updates' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("CREATE TABLE IF NOT EXISTS `VideoCall` (`id` INTEGER NOT NULL,"
                             + " `session_id` TEXT," + " `date` TEXT," + " `start_time` TEXT," + " `end_time` TEXT," + " `update_id` INTEGER NOT NULL," + " `created_at` INTEGER," + " `updated_at` INTEGER," + " PRIMARY KEY(`id`))");
        }
    };
}
