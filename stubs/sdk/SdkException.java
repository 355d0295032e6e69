// Stand-in for the maker's SDK exception sdk.SdkException: a call of the end-to-end key SDK failed.
package sdk;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
