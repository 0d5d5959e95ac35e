/*
 * Room migration from schema version 4 to 5. It creates the QuestionnaireAttachments table and
 * adds signatures and required_signatures counts to questionnaires, both defaulting to 1 for rows
 * that already exist.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_4_5 {
    public static final Migration MIGRATION_4_5 = new Migration(4,5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `QuestionnaireAttachments` (`id` INTEGER NOT NULL, `path` TEXT, `filename` TEXT, `question_id` TEXT, `questionnaire_id` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER, `updated_at` INTEGER, `filePath` TEXT, PRIMARY KEY(`id`))");
            // Each ALTER adds one column, because SQLite's ADD COLUMN takes a single column per
            // statement. Existing questionnaires become 1 here and in the next statement.
            database.execSQL("ALTER TABLE 'questionnaires'  ADD COLUMN 'signatures' INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE 'questionnaires'  ADD COLUMN 'required_signatures' INTEGER NOT NULL DEFAULT 1");
        }
    };
}
