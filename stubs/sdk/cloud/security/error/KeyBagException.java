// Stand-in for the maker's SDK exception sdk.cloud.security.error.KeyBagException: the key bag (end-to-end key storage) service failed.
package sdk.cloud.security.error;

public class KeyBagException extends Exception {
    public KeyBagException(String message) {
        super(message);
    }

    public KeyBagException(String message, Throwable cause) {
        super(message, cause);
    }
}
