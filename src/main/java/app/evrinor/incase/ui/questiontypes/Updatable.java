package app.evrinor.incase.ui.questiontypes;

/**
 * Implemented by fragments whose views can be refreshed from outside.
 */
public interface Updatable {
    /**
     * update ui of the fragment
     */
    void update();
}
