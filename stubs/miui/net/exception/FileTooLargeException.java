// Stand-in for the maker's request exception miui.net.exception.FileTooLargeException: a file is larger than the server takes.
package miui.net.exception;

public class FileTooLargeException extends Exception {
    public FileTooLargeException(String message) {
        super(message);
    }
}
