// Stand-in for the maker's SDK exception sdk.cloud.exception.server.MiCloudAccessException: the cloud server refused access.
package sdk.cloud.exception.server;

public class MiCloudAccessException extends Exception {
    public MiCloudAccessException(String message) {
        super(message);
    }

    public MiCloudAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
