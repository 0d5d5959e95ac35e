package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_6_7 {
    /**
     * Lets Room take a database from version 6 to 7 with its tables unchanged.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6,7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 6 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
