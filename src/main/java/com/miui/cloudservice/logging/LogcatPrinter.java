/*
 * XLogger sender that writes every message to logcat, passing the level straight through as the
 * logcat priority.
 */
package com.miui.cloudservice.logging;

import android.util.Log;

import miui.cloud.common.XLogger;

final class LogcatPrinter implements XLogger.LogSender {

    @Override
    public void sendLog(int level, String tag, String message) {
        // level must be an android.util.Log priority value such as Log.DEBUG, since it is not
        // mapped.
        Log.println(level, tag, message);
    }
}
