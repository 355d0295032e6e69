package tee;

/**
 * The device's trusted application could not take the key.
 */
public class TeeException extends Exception {
    public TeeException(String message) {
        super(message);
    }
}
