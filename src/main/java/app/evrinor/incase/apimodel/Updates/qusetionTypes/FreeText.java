/*
 * Describes a free-text question as private fields only. With no accessors or constructor, the
 * fields stay null or false unless set reflectively.
 */
package app.evrinor.incase.apimodel.Updates.qusetionTypes;

import java.util.List;

public class FreeText {
    private String id;
    private List<String> tags;
    private String question;
    private String information;
    private String type;
    private String name;
    private boolean required;
    private FreeTextValue value;
}
