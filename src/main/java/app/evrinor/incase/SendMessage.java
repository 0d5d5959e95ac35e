/*
 * Empty class with no fields or methods.
 */
package app.evrinor.incase;

public class SendMessage {
}
