/*
 * Plain mutable record for one message row: a sender name, a letters string, a subject, message
 * text, and a color held as an int. Each value has a getter and a setter that store or return it
 * unchanged, including null.
 */
package app.evrinor.incase.ui;

public class MessageItemModel {
    private String nameLetters;
    private String name;
    private String subject;
    private String message;
    private int circleColor;

    /**
     * Takes name before nameLetters, the reverse of the field order, so a caller that swaps these
     * two strings still compiles but fills the wrong fields.
     */
    public MessageItemModel(String name, String nameLetters, String subject, String message, int circleColor) {
        this.name = name;
        this.nameLetters = nameLetters;
        this.subject = subject;
        this.message = message;
        this.circleColor = circleColor;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getNameLetters() {
        return this.nameLetters;
    }

    public void setNameLetters(String value) {
        this.nameLetters = value;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public int getCircleColor() {
        return this.circleColor;
    }

    public void setCircleColor(int value) {
        this.circleColor = value;
    }
}
