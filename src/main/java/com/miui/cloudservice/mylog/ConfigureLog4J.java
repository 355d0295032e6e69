/*
 * Sets up Log4J once per process so the root logger writes to a rolling file on external storage,
 * named after the caller's package. The first configure call wins, and later calls only log a
 * warning. The file sits in a per-package directory under MIUI/debug_log, rolls over at 1 MiB
 * (1024 × 1024 bytes) and keeps four backups. Non-development builds raise the file appender's
 * threshold to INFO, while the root logger itself stays at DEBUG.
 */
package com.miui.cloudservice.mylog;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.os.Build;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

class ConfigureLog4J {

    private static final Level LOG_LEVEL = Level.DEBUG;
    private static final Level USER_LOG_LEVEL = Level.INFO;
    private static final AtomicBoolean mConfig = new AtomicBoolean();

    private static final String TAG = "ConfigureLog4J";

    static void configure(Context context, String packageName) {
        // getAndSet flips the flag atomically, so only one thread gets past this check. The flag
        // is set before the argument check below, so a call that throws still uses up the single
        // configuration.
        if (mConfig.getAndSet(true)) {
            Log.w(TAG, "config can only call once");
            return;
        }
        // A separator is rejected because the name becomes both a directory name and a file name
        // below.
        if (TextUtils.isEmpty(packageName) || packageName.contains(File.separator)) {
            throw new IllegalArgumentException("packageName cannot be empty and cannot contains '/'");
        }
        Category rootLogger = Logger.getRootLogger();

        RollingFileAppender rollingFileAppender = null;
        try {
            File storageDir = new File(Environment.getExternalStorageDirectory(),
                    "/MIUI/debug_log/");
            File file = new File(storageDir, packageName);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            file = new File(file, packageName + ".log");
            rollingFileAppender = new RollingFileAppender(new PatternLayout("%d - [%p::%c] - %m%n"), file.getAbsolutePath());
            rollingFileAppender.setName(packageName);
        } catch (IOException e) {
            Log.e(TAG, "failed to init file appender");
        }
        // If the appender could not be created, only the root level is set and no file output is
        // added.
        if (rollingFileAppender != null) {
            rollingFileAppender.setMaximumFileSize(1024 * 1024);
            rollingFileAppender.setMaxBackupIndex(4);
            rollingFileAppender.setImmediateFlush(true);
            if (!Build.IS_DEVELOPMENT_VERSION) {
                rollingFileAppender.setThreshold(USER_LOG_LEVEL);
            }
            rootLogger.addAppender(rollingFileAppender);
        }
        rootLogger.setLevel(LOG_LEVEL);
        Log.i(TAG, "log system inited");
    }
}
