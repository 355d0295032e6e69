// Stand-in for the system move-data client's exception movedata.MoveTimeoutException: the move did not end in time.
package movedata;

public class MoveTimeoutException extends Exception {
    public MoveTimeoutException(String message) {
        super(message);
    }
}
