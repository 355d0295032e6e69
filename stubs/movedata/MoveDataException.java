// Stand-in for the system move-data client's exception movedata.MoveDataException: the move failed.
package movedata;

public class MoveDataException extends Exception {
    public MoveDataException(String message) {
        super(message);
    }
}
