/*
 * Reports whether a package is installed, or installed and enabled, by looking up its application
 * info with no flags.
 */
package app.sync.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageInfoUtil {
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PkgInfoUtil", "isPkgEnable ", e);
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            // The returned info is ignored; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // A package that is not found leaves result false, and unlike isPackageEnabled nothing is
        // logged.
        return result;
    }
}
