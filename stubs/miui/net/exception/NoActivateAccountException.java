// Stand-in for the maker's request exception miui.net.exception.NoActivateAccountException: no activated account for the request.
package miui.net.exception;

public class NoActivateAccountException extends Exception {
    public NoActivateAccountException(String message) {
        super(message);
    }
}
