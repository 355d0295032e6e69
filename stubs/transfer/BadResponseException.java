// Stand-in for the maker's file transfer library: the server's answer could not be read.
package transfer;

public class BadResponseException extends TransferException {
    public BadResponseException(Throwable cause) {
        super(cause);
    }
}
