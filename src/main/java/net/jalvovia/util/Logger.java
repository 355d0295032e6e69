/*
 * Static logging facade: warn, debug and error each fetch the current Logger and call its matching
 * abstract print method. The instance starts as an AndroidLogger. The int returned is whatever
 * that implementation returns.
 */
package net.jalvovia.util;

public abstract class Logger {

    private final static Logger DEFAULT = new AndroidLogger();
    private static Logger logger = DEFAULT;

    public static Logger getLogger() {
        return logger;
    }

    public static int warn(String tag, Throwable throwable) {
        return getLogger().printWarning(tag, throwable);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return getLogger().printWarning(tag, msg, tr);
    }

    public static int debug(String tag, String msg) {
        return getLogger().printDebug(tag, msg);
    }

    public static int error(String tag, String msg) {
        return getLogger().printError(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return getLogger().printError(tag, msg, tr);
    }

    protected abstract int printWarning(String tag, Throwable throwable);

    protected abstract int printError(String tag, String msg, Throwable tr);

    protected abstract int printDebug(String tag, String s);

    protected abstract int printWarning(String tag, String msg, Throwable tr);

    protected abstract int printError(String tag, String msg);

}
