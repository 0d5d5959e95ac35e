/*
 * Holds one document witness, linking user, signature and document ids, with its address nested
 * inside.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentWitnessesDto {

    public CaseUpdateDocumentWitnessesAddressDto address;
    public long document_id;
    public String id;
    public String signature_id;
    public Date signed_at;
    public String tag;
    public long user_id;
}
