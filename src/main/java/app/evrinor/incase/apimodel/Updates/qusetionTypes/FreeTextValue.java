/*
 * Wraps a single text field with no accessors, so it is unset unless filled reflectively.
 */
package app.evrinor.incase.apimodel.Updates.qusetionTypes;

public class FreeTextValue {
    private String text;

}
