/*
 * Wraps a failure message; instances come only from newError because the constructor is private,
 * and toString puts the class name before the message.
 */
package tv.belsario.utils;

/**
 * An error handed to ICommandCallback.onFailure, carrying its message.
 */
public class BelsarioError {

    private final String message;

    private BelsarioError(String message) {
        this.message = message;
    }

    public static BelsarioError newError(String message) {
        return new BelsarioError(message);
    }

    @Override
    public String toString() {
        return "BelsarioError: " + message;
    }
}
