package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_2_3 {
    /**
     * Lets Room take a database from version 2 to 3 with its tables unchanged.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2,3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 2 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
