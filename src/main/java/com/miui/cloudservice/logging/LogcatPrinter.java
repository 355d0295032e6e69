package com.miui.cloudservice.logging;

import android.util.Log;

import miui.cloud.common.l;

/**
 * Forwards log lines straight to logcat with the given level and tag.
 */
final class LogcatPrinter implements l.a_2 {

    @Override
    public void a(int level, String tag, String message) {
        Log.println(level, tag, message);
    }
}
