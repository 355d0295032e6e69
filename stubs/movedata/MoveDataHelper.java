// Stand-in for the system move-data service client movedata.MoveDataHelper: the service, which moves
// files into other apps' storage with system rights, is part of the device and is not rebuilt, so
// every move is refused as unreachable (callers copy through a content uri instead).
package movedata;

import android.content.Context;

public class MoveDataHelper {
    public static void moveData(Context context, String sourcePath, String targetDir, String fileName,
            String targetPackage, int mode, boolean overwrite, int userId, boolean external, long timeoutMillis)
            throws MoveDataException, MoveDataTimeoutException, MoveDataRemoteException, InterruptedException {
        throw new MoveDataRemoteException("no move-data service on this device");
    }
}
