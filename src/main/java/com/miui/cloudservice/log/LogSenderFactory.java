/*
 * Builds XLogger senders: one that writes straight to the Android system log, and a
 * SwitchFileLogSender whose files go in a "dump" folder under the app's external files directory,
 * with the given internal sender passed through.
 */
package com.miui.cloudservice.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

import miui.cloud.common.SwitchFileLogSender;
import miui.cloud.common.XLogger;

public class LogSenderFactory {
    // Uses Android log
    public static XLogger.LogSender createSimpleLogSender() {
        return new XLogger.LogSender() {
            @Override
            public void sendLog(int priority, String tag, String msg) {
                // The priority is passed to Log.println unchanged, so callers must use
                // android.util.Log level constants.
                Log.println(priority, tag, msg);
            }
        };
    }

    public static SwitchFileLogSender createSwitchFileLogSender(Context context, XLogger.LogSender internalLogSender) {
        SwitchFileLogSender.PathProvider pathProvider = new SwitchFileLogSender.PathProvider() {

            @Override
            public File getPath(Context context) {
                File baseDir = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, so the
                // provider returns null instead of building a path.
                if (baseDir == null) {
                    return null;
                }
                return new File(baseDir, "dump");
            }

        };
        return new SwitchFileLogSender(context, pathProvider, 2621440, 2, internalLogSender);
    }

}
