/*
 * Factory for the logging pieces. It builds a logcat sender and a rotating dump-file writer that
 * also feeds a given printer, and it creates and starts a LogManager for a logger.
 */
package com.miui.cloudservice.logging;

import android.content.Context;

import miui.cloud.common.SwitchFileLogSender;
import miui.cloud.common.XLogger;

public class LogFactory {
    public static XLogger.LogSender createLogger() {
        return new LogcatPrinter();
    }

    public static SwitchFileLogSender createDumpWriter(Context context, XLogger.LogSender printer) {
        DumpDirProvider dumpDirProvider = new DumpDirProvider();

        int rotatingFileCount = 2;
        // 2.5 MiB
        int cleanupThreshold = 2621440;
        // The constructor takes the byte threshold before the file count; swapping them would
        // silently give different limits.
        return new SwitchFileLogSender(context, dumpDirProvider, cleanupThreshold, rotatingFileCount, printer);
    }

    public static LogManager startLogging(Context context, XLogger.LogSender logger) {
        LogManager registration = new LogManager(logger);
        // start runs before the manager is returned, so the caller gets one that is already
        // active.
        registration.start(context);

        return registration;
    }
}
