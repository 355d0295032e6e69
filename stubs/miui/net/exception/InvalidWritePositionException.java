// Stand-in for the maker's request exception miui.net.exception.InvalidWritePositionException: an upload chunk does not start where the server expects.
package miui.net.exception;

public class InvalidWritePositionException extends Exception {
    public InvalidWritePositionException(String message) {
        super(message);
    }
}
