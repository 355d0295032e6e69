// Stand-in for the market SDK's logger.
package com.market.sdk.utils;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
