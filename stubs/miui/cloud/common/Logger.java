// Stand-in for the maker's logger; writes through XLogger.
package miui.cloud.common;

public class Logger {

    public static void debug(Object... args) {
        XLogger.logd(args);
    }

    public static void error(Object... args) {
        XLogger.loge(args);
    }
}
