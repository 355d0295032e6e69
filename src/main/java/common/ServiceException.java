package common;

/**
 * The key server answered with an error code, or the device could not do its part.
 */
public class ServiceException extends Exception {
    public final int code;

    public ServiceException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
