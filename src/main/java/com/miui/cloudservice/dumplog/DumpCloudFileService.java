/*
 * Collects dump files from the content providers that answer the dump-cloud-file action and copies
 * them into app-specific external storage. Running as a foreground intent service, it finds the
 * providers and asks each one's getDumpFilePaths method for a list of relative paths. It then
 * opens each path through the provider and streams it to cloudDump/<package>/<path>. Each
 * destination is checked to stay inside its package folder before any folders are created or bytes
 * written.
 */
package com.miui.cloudservice.dumplog;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import miui.cloud.app.NotificationChannelAdapter;

public class DumpCloudFileService extends IntentService {

    private static final int NOTIFY_ID = 3253;

    public DumpCloudFileService() {
        super("DumpCloudFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes to the foreground at once because the receiver starts this service with
        // startForegroundService.
        startForeground(NOTIFY_ID, buildNotification());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dumpCloudFiles();
    }

    private Notification buildNotification() {
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Dumping Cloud file")
                .setContentText("Please wait a moment");
        NotificationChannelAdapter.setChannelId(notificationBuilder, "CloudServiceChannelId");
        return notificationBuilder.build();
    }

    private void dumpCloudFiles() {
        // Null when shared storage is not available, in which case nothing is copied.
        File externalFilesDir = getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Logger.log("DumpCloudFileService", "external storage not available, ignore");
            return;
        }

        Intent providerIntent = new Intent();
        providerIntent.setAction("com.miui.action.ACTION_DUMP_CLOUD_FILE");
        // Only providers that declare this action are found; if there are none, the loop does
        // nothing.
        List<ResolveInfo> providerInfos = getPackageManager().queryIntentContentProviders(providerIntent, 0);
        for (ResolveInfo info : providerInfos) {
            String packageName = info.providerInfo.packageName;
            Uri providerUri = new Uri.Builder()
                    .scheme(android.content.ContentResolver.SCHEME_CONTENT)
                    .authority(info.providerInfo.authority)
                    .build();
            // Called with no argument or extras; the reply Bundle holds the relative paths under
            // dumpFilePaths.
            Bundle result = getContentResolver().call(providerUri, "getDumpFilePaths",
                    null, null);
            if (result == null) {
                Logger.log("DumpCloudFileService", "getDumpFilePaths result: null");
                // Returning rather than continuing skips every provider left in the list after
                // this one.
                return;
            }

            ArrayList<String> dumpFiles = result.getStringArrayList("dumpFilePaths");
            if (dumpFiles == null) {
                Logger.log("DumpCloudFileService", "getDumpFilePaths result: null paths");
                return;
            }

            for (String path : dumpFiles) {
                if (TextUtils.isEmpty(path)) {
                    Logger.log("DumpCloudFileService", "dump file path is empty, ignore");
                    continue;
                }
                // The path is appended as already encoded, so slashes in it become separate URI
                // segments.
                Uri uri = providerUri.buildUpon().appendEncodedPath(path).build();

                File cloudDumpDir = new File(externalFilesDir, "cloudDump");
                File packageDir = new File(cloudDumpDir, packageName);
                File dumpFile = new File(packageDir, path);
                // Example: a path of ../x resolves outside packageDir and is skipped, while
                // logs/a.txt stays inside and is copied to cloudDump/<package>/logs/a.txt.
                if (!isInsideDir(packageDir, dumpFile)) {
                    Logger.log("DumpCloudFileService", "dump file path is outside dump dir, ignore");
                    continue;
                }
                // Creates any subfolders named in the path. The result is not checked, so a
                // failure surfaces as an IOException when copyCloudFile opens the output.
                dumpFile.getParentFile().mkdirs();

                copyCloudFile(uri, dumpFile);
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve .. and symbolic links. The trailing separator stops a
            // sibling folder such as com.ab from passing as inside com.a.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            Logger.log("DumpCloudFileService", e);
            return false;
        }
    }

    private void copyCloudFile(Uri src, File dst) {
        // Try-with-resources closes the descriptor even when the copy fails partway.
        try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(src, "r")) {
            if (fd == null) {
                Logger.log("DumpCloudFileService", "can't open file: " + src.getAuthority() + src.getPath());
                return;
            }
            try (FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor());
                    FileOutputStream outputStream = new FileOutputStream(dst)) {
                // Copies in 10240-byte chunks until read returns -1, and overwrites any existing
                // destination file.
                byte[] buffer = new byte[10240];
                int length;
                do {
                    length = inputStream.read(buffer);
                    if (-1 == length) {
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                } while (true);
            }
        } catch (IOException e) {
            Logger.log("DumpCloudFileService", e);
        }
    }
}
