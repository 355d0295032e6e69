package async;

/**
 * The key server answered the request with an error code.
 */
public class OperationException extends Exception {
    public final int code;

    public OperationException(int code, String message) {
        super(code + ": " + message);
        this.code = code;
    }
}
