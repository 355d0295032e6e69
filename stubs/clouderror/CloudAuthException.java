// Stand-in for the cloud SDK's clouderror.CloudAuthException: the cloud refused the account's token.
package clouderror;

public class CloudAuthException extends Exception {
    public CloudAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
