// Stand-in for the maker's cloud logger; writes through XLogger.
package miui.cloud.common;

/**
 * Each method only forwards to XLogger, so logInfo and info give the same output.
 */
public class CloudLog {

    public static void debug(Object... args) {
        XLogger.logd(args);
    }

    public static void info(Object... args) {
        XLogger.logi(args);
    }

    public static void warn(Object... args) {
        XLogger.logw(args);
    }

    public static void log(String tag, String format, Object... args) {
        XLogger.debug(tag, format, args);
    }

    public static void logDebug(Object... args) {
        XLogger.logd(args);
    }

    public static void logInfo(Object... args) {
        XLogger.logi(args);
    }

    public static void logWarning(Object... args) {
        XLogger.logw(args);
    }

    public static void logError(Object... args) {
        XLogger.loge(args);
    }
}
