package exceptions;

/**
 * A key box request that failed; the code goes back to the caller as the result code.
 */
public class KeyBoxException extends Exception {
    public final int code;

    public KeyBoxException(int code, String message) {
        super(message);
        this.code = code;
    }
}
