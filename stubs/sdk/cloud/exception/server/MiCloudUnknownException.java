// Stand-in for the maker's SDK exception sdk.cloud.exception.server.MiCloudUnknownException: the cloud server failed for an unknown reason.
package sdk.cloud.exception.server;

public class MiCloudUnknownException extends Exception {
    public MiCloudUnknownException(String message) {
        super(message);
    }

    public MiCloudUnknownException(String message, Throwable cause) {
        super(message, cause);
    }
}
