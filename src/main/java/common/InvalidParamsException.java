package common;

/**
 * A key box request with extras it can't serve.
 */
public class InvalidParamsException extends Exception {
    public InvalidParamsException(String message) {
        super(message);
    }
}
