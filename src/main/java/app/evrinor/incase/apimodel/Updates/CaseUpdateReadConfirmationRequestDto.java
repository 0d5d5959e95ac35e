/*
 * Holds one read-confirmation item placed on a document for a named party; confirmed_read_at is
 * null while unset.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;

public class CaseUpdateReadConfirmationRequestDto {

    public Date confirmed_read_at;
    public String file;
    public String height;
    public String id;
    public String left;
    public String name;
    public String party_name;
    public String tag;
    public String top;
    public String width;
}
