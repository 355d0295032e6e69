/*
 * Chooses where sync log files go. From Android 11 (API R) on, that is dump/sync_log under
 * internal app files; before that, the same path under the app's external files directory, or null
 * when that directory is unavailable.
 */
package com.miui.cloudservice.sync;

import android.content.Context;
import android.os.Build;

import java.io.File;

final class SyncLogDirProvider implements miui.cloud.common.SwitchFileLogSender.PathProvider {
    @Override
    public File getPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File filesDir = context.getFilesDir();
            return new File(filesDir, "dump/sync_log");
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        return new File(externalFilesDir, "dump/sync_log");
    }
}
