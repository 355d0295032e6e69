/*
 * Shares one Handler bound to the main looper, created when the class loads, for posting work to
 * the UI thread.
 */
package com.miui.cloudservice.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
    private static final Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    static {
        handler = new Handler(Looper.getMainLooper());
    }
}
