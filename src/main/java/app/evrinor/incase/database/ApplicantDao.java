/*
 * Declares the applicant table operations: insert, delete all, and single-row lookup by
 * questionnaire id or applicant id.
 */
package app.evrinor.incase.database;

import app.evrinor.incase.roommodel.Applicant;

public interface ApplicantDao {

    public void insert(Applicant applicant);

    void deleteAllApplicants();

    Applicant getApplicantByQuestionnaireId(long id);

    Applicant getApplicantByApplicantId(String id);

}
