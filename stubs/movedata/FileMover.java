// Stand-in for the system move-data service client movedata.FileMover (the other name of
// MoveDataHelper's API): the service is part of the device and is not rebuilt, so every move is
// refused as unreachable (callers copy through a content uri instead).
package movedata;

import android.content.Context;

public class FileMover {
    public static void moveFile(Context context, String sourcePath, String targetDir, String fileName,
            String targetPackage, int mode, boolean overwrite, int userId, boolean external, long timeoutMillis)
            throws MoveFailedException, MoveRemoteException, MoveTimeoutException, InterruptedException {
        throw new MoveRemoteException("no move-data service on this device");
    }
}
