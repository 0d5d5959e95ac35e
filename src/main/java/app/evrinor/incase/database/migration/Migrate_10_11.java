package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_10_11 {
    /**
     * Lets Room take a database from version 10 to 11 with its tables unchanged.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10,11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 10 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
