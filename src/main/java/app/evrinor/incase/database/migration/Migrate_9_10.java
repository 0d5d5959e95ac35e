package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_9_10 {
    /**
     * Lets Room take a database from version 9 to 10 with its tables unchanged.
     */
    public static final Migration MIGRATION_9_10 = new Migration(9,10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 9 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
