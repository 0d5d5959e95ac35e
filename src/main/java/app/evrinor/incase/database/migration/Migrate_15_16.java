/*
 * Room migration from schema version 15 to 16. It adds a signature_name column to Organisation,
 * which existing rows get as 0, and creates the QuestionnaireSignatures table. That table links a
 * user_id and questionnaire_id to a stored file, with signed starting at 0.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_15_16 {
public static final Migration MIGRATION_15_16 = new Migration(15,16) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The NOT NULL column needs its DEFAULT 0 for SQLite to accept it on a table that already
        // holds rows.
        database.execSQL("ALTER TABLE `Organisation`  ADD COLUMN 'signature_name' INTEGER NOT NULL DEFAULT 0");
        database.execSQL("CREATE TABLE IF NOT EXISTS `QuestionnaireSignatures` (`id` INTEGER NOT NULL,"+
                         " `name` TEXT,"+
                         " `path` TEXT,"+
                         " `filename` TEXT,"+
                         " `user_id` INTEGER NOT NULL,"+
                         " `questionnaire_id` INTEGER NOT NULL,"+
                         " `signed` INTEGER NOT NULL DEFAULT 0,"+
                         " PRIMARY KEY(`id`))");

    }
};

}
