// Stand-in for the maker's request exception miui.net.exception.CloudServiceFailureException: the cloud service answered with a failure.
package miui.net.exception;

public class CloudServiceFailureException extends Exception {
    public CloudServiceFailureException(String message) {
        super(message);
    }
}
