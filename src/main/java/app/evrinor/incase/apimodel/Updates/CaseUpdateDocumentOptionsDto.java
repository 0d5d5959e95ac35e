/*
 * Holds one option item placed on a document, with its position and size kept as strings.
 */
package app.evrinor.incase.apimodel.Updates;

public class CaseUpdateDocumentOptionsDto {

    public String file;
    public String height;
    public String id;
    public String left;
    public String name;
    public String tag;
    public String top;
    public String width;
}
