package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_13_14 {
    /**
     * Lets Room take a database from version 13 to 14 with its tables unchanged.
     */
    public static final Migration MIGRATION_13_14 = new Migration(13,14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 13 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
