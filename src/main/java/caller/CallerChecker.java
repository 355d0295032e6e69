package caller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Only this app and the device's system apps may use the key box service.
 */
public class CallerChecker {
    /** Null when the caller may go on, else why it may not. */
    public static String checkCaller(Context context, int callingUid) {
        if (callingUid == Process.myUid()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(callingUid);
        if (packages == null || packages.length == 0) {
            return "unknown caller uid " + callingUid;
        }
        for (String pkg : packages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed any more: not a system app
            }
        }
        return "caller " + packages[0] + " is not a system app";
    }
}
