/*
 * Immutable value holding an attachment's display name, server id and whether the user may delete
 * it.
 */
package app.evrinor.incase;

public class OtherAttachmentItem {
  private String fileName;
  private long id;
  private boolean allowDelete;

  public OtherAttachmentItem(String fileName, long id, boolean allowDelete) {
    this.fileName = fileName;
    this.id = id;
    this.allowDelete = allowDelete;
  }

  public String getFileName() {
    return fileName;
  }

  public long getId() {
    return id;
  }

  public boolean isAllowDelete() {
    return allowDelete;
  }
}
