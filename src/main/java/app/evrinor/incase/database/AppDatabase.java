/*
 * Defines the app's Room database: 22 entity tables, schema version 16, and one shared instance.
 * Callers get the instance through getDatabase and then reach each table through its DAO method.
 * Most DAOs are abstract methods that Room implements. The applicant and witness DAOs are built
 * lazily in this class and cached per instance.
 */
package app.evrinor.incase.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.evrinor.incase.database.RoomTypeConverters.DateTypeConverter;
import app.evrinor.incase.database.RoomTypeConverters.ListTypeConverter;

import app.evrinor.incase.database.migration.Migrate_10_11;
import app.evrinor.incase.database.migration.Migrate_11_12;
import app.evrinor.incase.database.migration.Migrate_12_13;
import app.evrinor.incase.database.migration.Migrate_13_14;
import app.evrinor.incase.database.migration.Migrate_14_15;
import app.evrinor.incase.database.migration.Migrate_15_16;
import app.evrinor.incase.database.migration.Migrate_1_2;
import app.evrinor.incase.database.migration.Migrate_2_3;
import app.evrinor.incase.database.migration.Migrate_3_4;
import app.evrinor.incase.database.migration.Migrate_4_5;
import app.evrinor.incase.database.migration.Migrate_5_6;
import app.evrinor.incase.database.migration.Migrate_6_7;
import app.evrinor.incase.database.migration.Migrate_7_8;
import app.evrinor.incase.database.migration.Migrate_8_9;
import app.evrinor.incase.database.migration.Migrate_9_10;
import app.evrinor.incase.roommodel.Applicant;
import app.evrinor.incase.roommodel.Attachment;
import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentDates;
import app.evrinor.incase.roommodel.DocumentOption;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.roommodel.Information;
import app.evrinor.incase.roommodel.LoginCredentials;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.MessagingUser;
import app.evrinor.incase.roommodel.Organisation;
import app.evrinor.incase.roommodel.Process;
import app.evrinor.incase.roommodel.Question;
import app.evrinor.incase.roommodel.QuestionnaireAttachments;
import app.evrinor.incase.roommodel.QuestionnaireSignature;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.roommodel.VideoCall;
import app.evrinor.incase.roommodel.Witness;

/**
 * Version 16 must match the newest migration target below. exportSchema=false means Room writes no
 * schema JSON file. Adding an entity or changing a column requires raising the version and
 * supplying a matching migration.
 */
@Database(entities = {Case.class, CaseUpdate.class, Document.class, DocumentSignature.class,
        DocumentReadConfirmation.class, DocumentOption.class, DocumentDates.class, Witness.class,
        Applicant.class, Questionnaires.class, Question.class, QuestionnaireAttachments.class,
        QuestionnaireSignature.class, Process.class, Steps.class, Message.class, Attachment.class,
        MessagingUser.class, Information.class, Organisation.class, LoginCredentials.class,
        VideoCall.class}, version = 16, exportSchema = false)
@TypeConverters({DateTypeConverter.class, ListTypeConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Shared for the life of the process once created.
    private static AppDatabase INSTANCE;

    // Only the first call's context is used to build the database, and later calls return the same
    // instance. Two threads calling this at the same time can each pass the null check.
    public static AppDatabase getDatabase(Context context) {

        if (INSTANCE == null ) {
            // "inCase" is the database file name. The 15 migrations cover each step from 1 to 16,
            // so an install at any of versions 1 through 15 upgrades in place. Room uses
            // fallbackToDestructiveMigration only when no migration path exists. In that case it
            // drops and recreates the tables, and stored data is lost.
            INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "inCase")
                    .fallbackToDestructiveMigration()
                    .addMigrations(Migrate_1_2.MIGRATION_1_2,Migrate_2_3.MIGRATION_2_3,Migrate_3_4.MIGRATION_3_4,Migrate_4_5.MIGRATION_4_5,Migrate_5_6.MIGRATION_5_6,Migrate_6_7.MIGRATION_6_7,Migrate_7_8.MIGRATION_7_8,Migrate_8_9.MIGRATION_8_9,Migrate_9_10.MIGRATION_9_10,Migrate_10_11.MIGRATION_10_11,Migrate_11_12.MIGRATION_11_12,Migrate_12_13.MIGRATION_12_13,Migrate_13_14.MIGRATION_13_14,Migrate_14_15.MIGRATION_14_15,Migrate_15_16.MIGRATION_15_16)
                    .build();
        }
        return INSTANCE;
    }



    public abstract SignatoriesDao signatoriesDao();
    public abstract CaseUpdateDao updateDao();
    // The applicant and witness DAOs are the checked-in generated classes, built here on first
    // use, so the annotation processor does not write them a second time.
    private volatile ApplicantDao applicantDao;
    private volatile WitnessDao witnessDao;

    // Uses double-checked locking on this database. The volatile field makes a fully built
    // ApplicantDao_Impl visible to other threads. The lock makes sure only one instance is created
    // per database.
    public ApplicantDao applicantDao() {
        if (applicantDao == null) {
            synchronized (this) {
                if (applicantDao == null) {
                    applicantDao = new ApplicantDao_Impl(this);
                }
            }
        }
        return applicantDao;
    }

    public abstract QuestionnairesDao questionnairesDao();
    public abstract ProcessDao processDao();
    public abstract InformationDao informationDao();
    public abstract DocumentDao documentDao();

    // Same lazy, locked creation as applicantDao, here for WitnessDao_Impl.
    public WitnessDao witnessDao() {
        if (witnessDao == null) {
            synchronized (this) {
                if (witnessDao == null) {
                    witnessDao = new WitnessDao_Impl(this);
                }
            }
        }
        return witnessDao;
    }

    public abstract MessagesDao messageDao();
    public abstract VideoCallDao videoCallDao();

    public abstract CaseDao caseDao();
    public abstract LoginCredentialsDao loginCredentialsDao();
    public abstract QuestionsDao questionsDao();
}
