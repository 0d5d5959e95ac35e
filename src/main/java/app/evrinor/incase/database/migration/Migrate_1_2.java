package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_1_2 {
    /**
     * Lets Room take a database from version 1 to 2 with its tables unchanged.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1,2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 1 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
