package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_7_8 {
    /**
     * Lets Room take a database from version 7 to 8 with its tables unchanged.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7,8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // No record of the version 7 schema is kept and no installed database is that old,
            // so there is nothing to change.
        }
    };
}
