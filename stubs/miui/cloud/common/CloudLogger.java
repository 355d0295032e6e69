// Stand-in for the maker's cloud logger; writes through XLogger.
package miui.cloud.common;

public class CloudLogger {

    public static void log(Object... args) {
        XLogger.log(args);
    }

    public static void logException(Throwable e) {
        XLogger.loge(e);
    }
}
