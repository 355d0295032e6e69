// Stand-in for the system move-data client's exception movedata.MoveRemoteException: the move-data service could not be reached.
package movedata;

public class MoveRemoteException extends Exception {
    public MoveRemoteException(String message) {
        super(message);
    }
}
