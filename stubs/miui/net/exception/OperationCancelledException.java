// Stand-in for the maker's request exception miui.net.exception.OperationCancelledException: the account operation was cancelled.
package miui.net.exception;

public class OperationCancelledException extends Exception {
    public OperationCancelledException(String message) {
        super(message);
    }
}
