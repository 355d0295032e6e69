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

    // The names the other main-handler imports (threading, uiutil, common, util) call it by.
    public static Handler get() {
        return sMainHandler;
    }

    public static Handler getHandler() {
        return sMainHandler;
    }

    public static Handler getInstance() {
        return sMainHandler;
    }
}
