package exception;

/**
 * A key service call that ended with an error code.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message) {
        super(code + ": " + message);
        this.code = code;
    }

    public ApiException(int code, Throwable cause) {
        super(code + ": " + cause, cause);
        this.code = code;
    }
}
