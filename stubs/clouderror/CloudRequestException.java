// Stand-in for the cloud SDK's clouderror.CloudRequestException: a cloud request could not be made (network).
package clouderror;

public class CloudRequestException extends Exception {
    public CloudRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
