// Stand-in for the maker's SDK exception sdk.cloud.service.exception.ServerException: the cloud service answered with an error.
package sdk.cloud.service.exception;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
