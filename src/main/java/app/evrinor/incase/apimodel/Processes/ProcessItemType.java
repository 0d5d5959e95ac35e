/*
 * StepsModel tags rows of steps with the ITEM_ constants and connectors between rows with the
 * ARROW_ constants. Each constant's int value equals its ordinal plus one.
 */
package app.evrinor.incase.apimodel.Processes;

public enum ProcessItemType {
    ITEM_SINGLE(1),
    ITEM_DOUBLE(2),
    ARROW_SINGLE(3),
    ARROW_YES_NO(4),
    ARROW_SPLIT(5),
    ARROW_DOUBLE(6),
    ARROW_LEFT_LINE_RIGHT(7),
    ARROW_RIGHT_LINE_LEFT(8),
    ITEM_LEFT_LINE_RIGHT(9),
    ITEM_RIGHT_LINE_LEFT(10),
    ITEM_HEADER(11),
    ITEM_FOOTER(12);

    private final int value;

    ProcessItemType(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
