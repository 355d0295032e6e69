package com.miui.cloudservice.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    /**
     * Shared handler bound to the main looper, for posting work to the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return sMainHandler;
    }
}
