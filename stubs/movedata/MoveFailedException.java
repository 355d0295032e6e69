// Stand-in for the system move-data client's exception movedata.MoveFailedException: the move failed.
package movedata;

public class MoveFailedException extends Exception {
    public MoveFailedException(String message) {
        super(message);
    }
}
