package passkeeper;

/**
 * The password keeper's app keys could not be brought up to date.
 */
public class PassKeeperException extends Exception {
    public PassKeeperException(String message, Throwable cause) {
        super(message, cause);
    }
}
