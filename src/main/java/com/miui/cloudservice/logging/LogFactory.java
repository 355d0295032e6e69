package com.miui.cloudservice.logging;

import android.content.Context;

import miui.cloud.common.d_2;
import miui.cloud.common.l;

public class LogFactory {
    public static l.a_2 createLogger() {
        return new LogcatPrinter();
    }

    /**
     * Keeps 2 rotating files and cleans up past 2621440 bytes, that is 2.5 × 1024 × 1024.
     */
    public static d_2 createDumpWriter(Context context, l.a_2 printer) {
        DumpDirProvider dumpDirProvider = new DumpDirProvider();

        int rotatingFileCount = 2;
        // 2.5 MiB
        int cleanupThreshold = 2621440;
        return new d_2(context, dumpDirProvider, cleanupThreshold, rotatingFileCount, printer);
    }

    /**
     * Starts a LogManager registration for the logger and returns it so the caller can stop it
     * later.
     */
    public static LogManager startLogging(Context context, l.a_2 logger) {
        LogManager registration = new LogManager(logger);
        registration.start(context);

        return registration;
    }
}
