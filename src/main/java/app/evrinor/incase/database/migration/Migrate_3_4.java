package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_3_4 {
    /**
     * Lets Room take a database from version 3 to 4 with its tables unchanged.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3,4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 3 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
