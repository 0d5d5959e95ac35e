package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_14_15 {
    /**
     * Lets Room take a database from version 14 to 15 with its tables unchanged.
     */
    public static final Migration MIGRATION_14_15 = new Migration(14,15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 14 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
