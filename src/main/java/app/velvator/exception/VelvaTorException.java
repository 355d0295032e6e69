/*
 * Checked exception for local key and certificate failures, built from either a message or a
 * cause.
 */
package app.velvator.exception;

public class VelvaTorException extends Exception {
    public VelvaTorException(String message) {
        super(message);
    }

    public VelvaTorException(Throwable cause) {
        super(cause);
    }
}
