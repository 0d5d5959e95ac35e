/*
 * Builds fixed in-memory lists of Case and CaseUpdate objects without reading storage or the
 * network. Each call creates a new list, so callers can change it without affecting later calls.
 */
package app.evrinor.incase.utilities;

import app.evrinor.incase.roommodel.Case;
import app.evrinor.incase.roommodel.CaseUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SampleData {
    /**
     * Returns five cases whose first constructor argument runs from 0 to 4; all other arguments
     * are the same in every case.
     */
    public static List<Case> getCases() {
        List<Case> cases = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            cases.add(new Case(i, "title1", "subject1", "abc solicitors", "solicitor", 0));
        }
        return cases;
    }

    public static List<CaseUpdate> getUpdates() {
        List<CaseUpdate> caseUpdates = new ArrayList<>();

        // The three updates differ in their fifth and sixth arguments and in the first of the four
        // date arguments, which only update3 supplies; the others pass null.
        CaseUpdate update1 = new CaseUpdate(1, "update 1 type", "update 1 actionTitle", "update 1 filename", 2.0f, 0, null, new Date(), new Date(), new Date(), 1, "Terry O'Thomas");
        CaseUpdate update2 = new CaseUpdate(2, "message", "update 2 actionTitle", "update 1 filename", 3.0f, 1, null, new Date(), new Date(), new Date(), 1, "Bob Dave");
        CaseUpdate update3 = new CaseUpdate(3, "update 3 type", "update 3 actionTitle", "update 3 filename", 1.0f, 0, new Date(), new Date(), new Date(), new Date(), 1, "The Message Sender");

        caseUpdates.add(update1);
        caseUpdates.add(update2);
        caseUpdates.add(update3);
        return caseUpdates;
    }

}
