package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_11_12 {
    /**
     * Lets Room take a database from version 11 to 12 with its tables unchanged.
     */
    public static final Migration MIGRATION_11_12 = new Migration(11,12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 11 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
