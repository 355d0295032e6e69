// Stand-in for the system move-data client's exception movedata.MoveDataRemoteException: the move-data service could not be reached.
package movedata;

public class MoveDataRemoteException extends Exception {
    public MoveDataRemoteException(String message) {
        super(message);
    }
}
