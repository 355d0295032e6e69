// Stand-in for the maker's logger (tag and message); writes through XLogger.
package miui.cloud.log;

import miui.cloud.common.XLogger;

/**
 * Messages pass through "%s", so any % inside msg is printed as it is.
 */
public class MyLog {

    public static void v(String tag, String msg) {
        XLogger.verbose(tag, "%s", msg);
    }

    public static void d(String tag, String msg) {
        XLogger.debug(tag, "%s", msg);
    }

    public static void i(String tag, String msg) {
        XLogger.info(tag, "%s", msg);
    }

    public static void w(String tag, String msg) {
        XLogger.warn(tag, "%s", msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        XLogger.error(tag, "%s\n%s", msg, android.util.Log.getStackTraceString(e));
    }
}
