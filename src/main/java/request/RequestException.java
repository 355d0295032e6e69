package request;

/**
 * A key server request that did not get an answer: network failure or a refused sign-in.
 */
public class RequestException extends Exception {
    /** The HTTP status, or 0 when no answer came. */
    public final int status;

    public RequestException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
}
