// Stand-in for the maker's SDK exception sdk.cloud.exception.server.MiCloudDataException: the cloud server's data could not be read.
package sdk.cloud.exception.server;

public class MiCloudDataException extends Exception {
    public MiCloudDataException(String message) {
        super(message);
    }

    public MiCloudDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
