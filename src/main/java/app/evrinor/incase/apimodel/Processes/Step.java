/*
 * One node of a process graph: a string id, text fields, read_at kept as a String rather than a
 * Date, and children, a list of ids of the steps that follow it. StepsModel links steps only
 * through these ids, comparing children entries with getId using equals, so matching is exact and
 * case-sensitive. StepsModel also calls getId().equals on each step it searches, so a null id
 * there throws. Every field has a plain getter and setter.
 */
package app.evrinor.incase.apimodel.Processes;

import java.util.List;

public class Step {

    private String id;

    private String name;

    private String stage;

    private String comment;

    private String read_at;

    private String snippet;

    private String details;

    private List<String> children;

    private String icon_code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    public String getComment() {
        return comment;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getDetails() {
        return details;
    }

    public List<String> getChildren() {
        return children;
    }

    public String getIcon_code() {
        return icon_code;
    }

    public String getRead_at() {
        return read_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRead_at(String read_at) {
        this.read_at = read_at;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }

    public void setIcon_code(String icon_code) {
        this.icon_code = icon_code;
    }
}
