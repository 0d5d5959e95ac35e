/*
 * Runs the app's Room DAO queries against a fresh in-memory AppDatabase in each test. The LiveData
 * executors are swapped for same-thread ones, so valueOf can read a query's result as soon as it
 * subscribes. Each test writes rows through the DAOs, then checks filtered lists, per-update
 * counts and field changes through the same DAOs. setUp installs the executor delegate before it
 * builds the database, and tearDown closes the database and resets the delegate. The builder
 * helpers fix every field except the few that the queries filter on.
 */
package app.evrinor.incase.database;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.roommodel.Applicant;
import app.evrinor.incase.roommodel.Attachment;
import app.evrinor.incase.roommodel.CaseUpdate;
import app.evrinor.incase.roommodel.Document;
import app.evrinor.incase.roommodel.DocumentReadConfirmation;
import app.evrinor.incase.roommodel.DocumentSignature;
import app.evrinor.incase.roommodel.Information;
import app.evrinor.incase.roommodel.Message;
import app.evrinor.incase.roommodel.Organisation;
import app.evrinor.incase.roommodel.Questionnaires;
import app.evrinor.incase.roommodel.Steps;
import app.evrinor.incase.roommodel.Witness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The queries the screens and the sync rest on, run by Room on an in-memory database. A plain
 * Application keeps the app's own start-up out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseQueriesTest {

    /**
     * Rebuilt before every test, so each test starts from empty tables.
     */
    private AppDatabase db;

    @Before
    public void setUp() {
        // LiveData queries run and deliver on the calling thread.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                // Runs the query work at once, so a LiveData query has already set its value by
                // the time observeForever returns.
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                // Delivering inline means a posted value lands before valueOf calls getValue,
                // instead of waiting on a looper.
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                // Reporting the main thread lets observeForever and setValue pass LiveData's
                // main-thread checks on the test thread.
                return true;
            }
        });
        // allowMainThreadQueries is needed because the delegate above makes every thread look like
        // the main thread, where Room would otherwise refuse the synchronous DAO calls.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        db.close();
        // ArchTaskExecutor is a process-wide singleton, and passing null puts its default
        // executors back for whatever runs next.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Reads a LiveData's current value by observing it just long enough. Room only runs the query
     * once the LiveData has an active observer, and the inline executors make the result available
     * before getValue. The no-op observer is removed again so the query stops tracking the table.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        Observer<T> observer = value -> { };
        liveData.observeForever(observer);
        T value = liveData.getValue();
        liveData.removeObserver(observer);
        return value;
    }

    /**
     * Keeps the DAO's order, so comparing against a list also checks the order that the query
     * returns.
     */
    private static List<Long> ids(List<CaseUpdate> updates) {
        List<Long> ids = new ArrayList<>();
        for (CaseUpdate update : updates) {
            ids.add(update.getId());
        }
        return ids;
    }

    /**
     * Only the id, the to-do flag, the completion time and the case id vary. The id also seeds
     * both Date arguments as milliseconds since the epoch, so update 3 gets Date(3).
     */
    private static CaseUpdate update(long id, int todo, Date completedAt, long caseId) {
        return new CaseUpdate(id, "document", "title", "summary", 0f, todo, null, completedAt,
                new Date(id), new Date(id), caseId, "sender");
    }

    /**
     * A null signedAt is an unsigned row: the completed-signature counts below only include rows
     * that have a signed time.
     */
    private static DocumentSignature signature(String id, long documentId, String name, Date signedAt, long updateId) {
        return new DocumentSignature(id, documentId, name, signedAt, updateId, 0, 0);
    }

    @Test
    public void todosLeaveOutCompletedUpdatesWhichShowAsCompleted() {
        CaseUpdateDao dao = db.updateDao();
        dao.insertAll(Arrays.asList(
                update(1, 1, null, 7),
                update(2, 1, new Date(), 7),
                update(3, 0, null, 7),
                update(4, 1, null, 8)));

        // The completed list holds both kinds of non-to-do: update 2 by its completion time and
        // update 3 by its cleared flag.
        assertEquals(Arrays.asList(1L), ids(valueOf(dao.getAllTodosFor(7))));
        assertEquals(Arrays.asList(2L, 3L), ids(valueOf(dao.getAllCompletedFor(7))));

        // What TodosFragment and UpdateItemsAdapter write once a to-do is done.
        dao.updateToDoAndCompleted(5000L, 1);

        // After update 1 is marked done at 5000 ms, case 7 has no to-dos left and all three of its
        // updates list as completed, in id order.
        assertTrue(valueOf(dao.getAllTodosFor(7)).isEmpty());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(valueOf(dao.getAllCompletedFor(7))));
        // The completion time is also the new updated_at, so the next sync sends it to the server.
        assertEquals(5000L, dao.getSyncUpdate(1).getUpdated_at().getTime());
        // Case 8's to-do is still there, so the completion call only touched update 1.
        assertEquals(Arrays.asList(4L), ids(valueOf(dao.getAllTodosFor(8))));
    }

    @Test
    public void documentActionsSurviveASecondSyncInTheSyncOrder() {
        DocumentDao documents = db.documentDao();
        // Document 100 belongs to update 10, the same update id that the signature helper is given
        // below.
        Document document = new Document(10, 100, "contract.pdf", new Date(), new Date(), null);

        // A signature cannot be written before its document (the order DeskDrawer had before).
        try {
            // No document 100 exists yet, so storing a signature that points to it breaks a
            // constraint and throws.
            db.signatoriesDao().save(signature("s0", 100, "Ann", null, 10));
            fail("a signature without its document was stored");
        } catch (SQLiteConstraintException expected) {
        }

        // DeskDrawer's order, twice: the document first, then its read confirmations and
        // signatures.
        for (int sync = 0; sync < 2; sync++) {
            // Each pass writes the document first and then its actions. The second pass reuses the
            // same ids, so rows must be replaced rather than duplicated or rejected.
            documents.insert(document);
            DocumentReadConfirmation confirmation = new DocumentReadConfirmation();
            confirmation.setId("r1");
            confirmation.setDocumentId(100);
            confirmation.setName("Ann");
            documents.insert(confirmation);
            db.signatoriesDao().save(signature("s1", 100, "Ann", null, 10));
            db.signatoriesDao().save(signature("s2", 100, "Bob", new Date(), 10));
        }
        // Two passes still leave two signatures and one confirmation, which shows that every
        // insert replaced its row by id.
        assertEquals(2, documents.getSyncAllSignaturesForDoc(100).size());
        assertEquals(1, documents.countReadConfirmationsFor(100));

        // Replacing the document alone drops its actions, which is why they are written after it.
        documents.insert(document);
        // Replacing the document row alone takes its signatures and confirmations with it, so a
        // sync that stored actions before their document would lose them.
        assertTrue(documents.getSyncAllSignaturesForDoc(100).isEmpty());
        assertEquals(0, documents.countReadConfirmationsFor(100));
    }

    @Test
    public void signatureAndQuestionnaireCountsArePerUpdate() {
        DocumentDao documents = db.documentDao();
        // Update 10 has documents 100 and 101, and only 100 has its last Date set, which is what
        // makes it count as read. Document 102 belongs to update 11.
        documents.insert(new Document(10, 100, "a.pdf", null, null, new Date()));
        documents.insert(new Document(10, 101, "b.pdf", null, null, null));
        documents.insert(new Document(11, 102, "c.pdf", null, null, null));
        db.signatoriesDao().save(signature("s1", 100, "Ann", new Date(), 10));
        db.signatoriesDao().save(signature("s2", 100, "Bob", null, 10));
        db.signatoriesDao().save(signature("s3", 101, "Ann", null, 10));
        db.signatoriesDao().save(signature("s4", 102, "Ann", null, 11));

        assertEquals(2, documents.countNumberOfDocumentsForUpdate(10));
        assertEquals(1, documents.countNumberOfReadDocumentsForUpdate(10));
        // Three of the four signatures are on update 10's documents and only s1 has a signed time,
        // giving 3 required and 1 completed.
        assertEquals(3, documents.countRequiredSignaturesNumberForUpdate(10));
        assertEquals(1, documents.countSignaturesCompletedForUpdate(10));

        // SignatureCaptureActivity finds the selected party by name, then signs its row.
        DocumentSignature bob = documents.getSyncSignaturesFor(100, "Bob");
        // A party name with no row yields null rather than throwing.
        assertNull(documents.getSyncSignaturesFor(100, "DEFAULT!!!"));
        documents.updateSignatureFor(new Date(), bob.getId());
        // Signing Bob's row raises update 10's count to 2, while update 11's signature stays
        // unsigned.
        assertEquals(2, documents.countSignaturesCompletedForUpdate(10));
        assertEquals(0, documents.countSignaturesCompletedForUpdate(11));

        // Witnesses go through the checked-in WitnessDao_Impl.
        WitnessDao witnesses = db.witnessDao();
        // Both witnesses belong to document 100 of update 10. Only w1 has the trailing Date set,
        // which the completed count treats as signed, so the counts are 2 and 1.
        witnesses.insert(new Witness("w1", null, null, null, "{}", "tag", 100, 10, 5, "s1", new Date()));
        witnesses.insert(new Witness("w2", null, null, null, "{}", "tag", 100, 10, 6, "s2", null));
        assertEquals(2, witnesses.countRequiredWitnessSignaturesNumberForUpdate(10));
        assertEquals(1, witnesses.countWitnessCompletedSignaturesForUpdate(10));
        assertEquals(2, witnesses.countWitnessesForDocumentId(100));
        // The document id together with the signatory id s2 picks w2 out of the document's two
        // witnesses.
        assertEquals("w2", valueOf(witnesses.getWitnessByDocumentIdAndSignatoryId(100, "s2")).getId());

        QuestionnairesDao questionnaires = db.questionnairesDao();
        // Questionnaires 1 and 2 belong to update 10. Marking id 2 completed leaves 1 of 2
        // complete.
        questionnaires.insert(new Questionnaires(1, "q1", 50, 10, 0, 1, null, null, new Date()));
        questionnaires.insert(new Questionnaires(2, "q2", 50, 10, 0, 1, null, null, new Date()));
        questionnaires.updateQuestionnairesCompletedAt(new Date(), 2);
        assertEquals(2, questionnaires.countNumberOfQuestionnairesForUpdate(10));
        assertEquals(1, questionnaires.countCompletedQuestionnairesForUpdate(10));
    }

    @Test
    public void casesSharingAnOrganisationEachFindItAndItsTexts() {
        // The same organisation id 30 is stored once for each case, so each case can find it by
        // its own case id.
        for (long caseId : new long[]{1, 2}) {
            Organisation organisation = new Organisation();
            organisation.setId(30);
            organisation.setName("Firm");
            organisation.setCaseId(caseId);
            db.caseDao().insert(organisation);
        }
        // The information row names organisation 30 and case 1, yet case 2 reads it too, through
        // the organisation the two cases share.
        db.informationDao().insert(new Information(40, "terms", null, null, null, null, 30, 1));

        assertEquals("Firm", db.informationDao().getSyncOrganisationForCase(1).getName());
        assertEquals("Firm", db.informationDao().getSyncOrganisationForCase(2).getName());
        assertEquals("terms", valueOf(db.informationDao().getInformationForCase(2)).getTerms_and_conditions());
        // A case with no organisation row gives null.
        assertNull(db.informationDao().getSyncOrganisationForCase(3));
    }

    @Test
    public void unreadActiveStepsAndStepsAsTheApiModel() {
        ProcessDao processes = db.processDao();
        // In process 1 of case 7, a is active with no read time, b is active but already carries a
        // read time, and c is inactive. That leaves a as the only active unread step.
        processes.insert(new Steps("a", "Start", "active", null, null, null, null, Arrays.asList("b"), "document", 1, 7));
        processes.insert(new Steps("b", "Next", "active", null, "2020-01-01", null, null, null, "document", 1, 7));
        processes.insert(new Steps("c", "Later", "inactive", null, null, null, null, null, "document", 1, 7));
        // The same step id in another process is another row.
        processes.insert(new Steps("a", "Start", "active", null, null, null, null, null, "document", 2, 7));

        // Step ids are only unique within a process, so this lookup by process 1 must not return
        // process 2's a.
        List<Steps> unread = processes.getAllSyncActiveButNotReadSteps(1);
        assertEquals(1, unread.size());
        assertEquals("a", unread.get(0).getId());
        // The three are a and b of process 1 plus a of process 2, while inactive c is left out.
        assertEquals(3, valueOf(processes.getAllActiveProcessStepsForCase(7)).size());

        // Converting to the API Step model keeps all three steps of process 1, inactive c
        // included, along with a's list of children.
        List<Step> steps = processes.getSyncStepsForProcess(1);
        assertEquals(3, steps.size());
        assertEquals(Arrays.asList("b"), steps.get(0).getChildren());

        // The read time is set by step id alone, which here also covers process 2's a, but only
        // process 1 is checked.
        processes.updateReadAtForProcessStep("a", new Date());
        assertTrue(processes.getAllSyncActiveButNotReadSteps(1).isEmpty());
    }

    @Test
    public void storedMessageStateIsKept() {
        MessagesDao messages = db.messageDao();
        messages.insert(new Message(1, "subject", "body", "sender", 5, 7, null, new Date(1000), new Date(1000)));
        // Attachment 9 belongs to message 1, which is how it turns up in that message's attachment
        // list.
        messages.insert(new Attachment(9, "image", "photo.png", 1));

        // The local file path is stored on the attachment and comes back through the message's
        // attachment query.
        messages.updateFilePath(9, "/cache/photo.png");
        assertEquals("/cache/photo.png", messages.getSyncMessageAttachment(1).get(0).getFilePath());

        // Reading a message makes the local copy newer, so Messaging sends read_at on the next sync.
        messages.updateReadAt(new Date(2000), 1);
        Message read = messages.getSyncMessage(1);
        assertEquals(2000, read.getRead_at().getTime());
        // updated_at must move past its inserted value of 1000 ms, because a newer local copy is
        // what marks the read as still to be sent.
        assertTrue(read.getUpdated_at().after(new Date(1000)));
    }

    @Test
    public void checkedInApplicantDaoMatchesItsTable() {
        // The applicant is looked up by its applicant-id string rather than by its numeric row id,
        // and the trailing 60 comes back as its questionnaire id.
        db.applicantDao().insert(new Applicant(1, "app-1", "token", "{}", "init", 5, 60));

        Applicant applicant = db.applicantDao().getApplicantByApplicantId("app-1");
        assertNotNull(applicant);
        assertEquals(60, applicant.getQuestionnaire_id());
    }
}
