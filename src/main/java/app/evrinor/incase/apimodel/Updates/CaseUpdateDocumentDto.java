/*
 * Holds one document in a case update: its file name, id, timestamps and the action items placed
 * on it.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentDto {

    public CaseUpdateDocumentActionDto actions;
    public Date created_at;
    public String filename;
    public long id;
    public Date read_at;
    public Date updated_at;
}
