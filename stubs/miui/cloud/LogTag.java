// Stand-in for the maker's tagged logger; writes through XLogger.
package miui.cloud;

import miui.cloud.common.XLogger;

public class LogTag {

    public static void v(String msg) {
        XLogger.logv(msg);
    }

    public static void d(String msg) {
        XLogger.logd(msg);
    }

    public static void w(String msg) {
        XLogger.logw(msg);
    }

    public static void e(String msg) {
        XLogger.loge(msg);
    }

    public static void ex(Throwable e) {
        XLogger.loge(e);
    }
}
