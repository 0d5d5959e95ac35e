/*
 * Holds one signature box on a document. Its long fields read 0 when unset, while an unset
 * signed_at is null.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentSignatureDto {

    public String file;
    public String height;
    public String id;
    public String left;
    public String name;
    public Date signed_at;
    public String tag;
    public String top;
    public long user_id;
    public String width;
    public long witness;
}
