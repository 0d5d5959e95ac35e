package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_8_9 {
    /**
     * Lets Room take a database from version 8 to 9 with its tables unchanged.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8,9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 8 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
