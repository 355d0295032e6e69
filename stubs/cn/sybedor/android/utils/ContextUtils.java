// Stand-in for the KSS client SDK's context helpers: the app's version name.
package cn.sybedor.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextUtils {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
