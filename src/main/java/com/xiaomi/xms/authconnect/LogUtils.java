/*
 * Thin wrappers over android.util.Log at debug, error, info and warn level. Each prefixes the
 * message with one fixed string naming the SDK and its version, so lines from this package can be
 * filtered together.
 */
package com.xiaomi.xms.authconnect;

import android.util.Log;

class LogUtils {
    public static void debug(String tag, String message){
        Log.d(tag, apiTagInfo + " " + message);
    }

    public static void error(String tag, String message, Throwable throwable){
        Log.e(tag, apiTagInfo + " " + message, throwable);
    }

    public static void info(String tag, String message){
        Log.i(tag, apiTagInfo + " " + message);
    }

    public static void warn(String tag, String message){
        Log.w(tag, apiTagInfo + " " + message);
    }

    private static final String apiTagInfo = "[XMS][SDK_AUTH_VERSION: 1.0.7]";
}
