/*
 * Picks the dump-log directory for the file log sender. On API 30 and above it is "dump/log" under
 * internal app files. Below that it is "dump" under the app's external files, or null when
 * external storage is unavailable. The directory is not created here.
 */
package com.miui.cloudservice.logging;

import android.content.Context;
import android.os.Build;

import java.io.File;

import miui.cloud.common.SwitchFileLogSender;

final class DumpDirProvider implements SwitchFileLogSender.PathProvider {

    @Override
    public File getPath(Context context) {
        File parent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            parent = new File(context.getFilesDir(), "dump/log");
        } else {
            parent = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, and that null
            // is passed on to the caller.
            if (parent == null) {
                return null;
            }
            parent = new File(parent, "dump");
        }
        return parent;
    }
}
