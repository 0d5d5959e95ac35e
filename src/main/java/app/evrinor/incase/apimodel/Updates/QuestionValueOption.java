/*
 * Holds one named answer choice; selected defaults to false until set.
 */
package app.evrinor.incase.apimodel.Updates;

public class QuestionValueOption {

    public String name;
    public boolean selected;
}
