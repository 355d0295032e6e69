// Stand-in for the system move-data client's exception movedata.MoveDataTimeoutException: the move did not end in time.
package movedata;

public class MoveDataTimeoutException extends Exception {
    public MoveDataTimeoutException(String message) {
        super(message);
    }
}
