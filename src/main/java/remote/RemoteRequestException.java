package remote;

/**
 * The key server could not be reached, or refused the account's sign-in.
 */
public class RemoteRequestException extends Exception {
    public RemoteRequestException(Throwable cause) {
        super(cause);
    }
}
