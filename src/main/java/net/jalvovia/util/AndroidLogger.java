/*
 * Adapts the abstract Logger to android.util.Log, and it is the default that Logger's static
 * methods start with. Each override passes its arguments straight to the matching Log call and
 * returns that call's result, the byte count Log reports.
 */
package net.jalvovia.util;

import android.util.Log;

final class AndroidLogger extends Logger {

    @Override
    public int printWarning(String tag, Throwable throwable) {
        return Log.w(tag, throwable);
    }

    @Override
    public int printError(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    public int printDebug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int printError(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public int printWarning(String tag, String msg, Throwable throwable) {
        return Log.w(tag, msg, throwable);
    }

}
