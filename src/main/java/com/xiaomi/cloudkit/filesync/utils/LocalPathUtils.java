/*
 * Builds per-user transfer directories under one of three CloudKit roots: app-internal files,
 * app-specific external files, or the shared Documents folder. The static initializer computes the
 * roots once from the app context held by SchedulingManager, so that context must be set before
 * this class is first used. getFilePath classifies a local path by prefix. getDownloadPath and
 * getUploadPath use that class to pick a root, append a Download or Upload segment plus the given
 * path and user id, and create the directory tree.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;

import java.io.File;

public class LocalPathUtils {
    static {
        // Runs once when the class loads; the roots stay fixed unless a caller reassigns the
        // public fields.
        INTERNAL_ROOT = SchedulingManager.appContext.getFilesDir() + File.separator + "CloudKit";
        EXTERNAL_ROOT = SchedulingManager.appContext.getExternalFilesDir("CloudKit").getAbsolutePath();
        String documentsDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        PUBLIC_ROOT = documentsDir + File.separator + "CloudKit" + File.separator;
    }

    public static final String DOWNLOAD_PATH = "MiDrive";
    public static String INTERNAL_ROOT;
    public static String EXTERNAL_ROOT;
    public static String PUBLIC_ROOT;

    /**
     * Returns null for an empty localPath without touching the disk. Otherwise the result is root
     * + "/Download/" + path + "/" + userId; for example, an external localPath with path "photos"
     * and userId "42" gives EXTERNAL_ROOT/Download/photos/42.
     */
    public static String getDownloadPath(String path, String userId, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        String rootPath;
        switch (LocalPathUtils.getFilePath(localPath)) {
            case INTERNAL:
                rootPath = INTERNAL_ROOT;
                break;
            case EXTERNAL:
                rootPath = EXTERNAL_ROOT;
                break;
            case PUBLIC:
                rootPath = PUBLIC_ROOT;
                break;
            default:
                rootPath = "";
                break;
        }
        String downloadPath = rootPath + File.separator + "Download" + File.separator + path + File.separator + userId;
        // The mkdirs result is not checked, so the path is returned whether or not the directory
        // now exists.
        new File(downloadPath).mkdirs();
        return downloadPath;
    }


    /**
     * Empty paths count as INTERNAL. Each prefix is the directory two levels above getFilesDir or
     * getExternalFilesDir(null), so any path under that ancestor matches. The internal test runs
     * first, and anything matching neither prefix is PUBLIC.
     */
    public static FilePathType getFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return FilePathType.INTERNAL;
        }

        if (filePath.startsWith(SchedulingManager.appContext.getFilesDir().getParentFile().getParent())) {
            return FilePathType.INTERNAL;
        }

        if (filePath.startsWith(SchedulingManager.appContext.getExternalFilesDir(null).getParentFile().getParent())) {
            return FilePathType.EXTERNAL;
        }
        return FilePathType.PUBLIC;
    }

    /**
     * Splits only on the last '/', ignoring File.separator; "/a/b/c.txt" gives "/a/b/". A slash at
     * index 0 or no slash at all returns the literal message, so "/c.txt" and "c.txt" both give
     * "No parent directory.".
     */
    public static String getParentDirectoryPath(String filePath) {
        int lastSlashIndex = filePath.lastIndexOf('/');
        if (lastSlashIndex > 0) {
            String parentPath = filePath.substring(0, lastSlashIndex);
            return parentPath.endsWith("/") ? parentPath : (parentPath + "/");
        } else {
            return "No parent directory.";
        }
    }

    /**
     * Uses the same root selection as getDownloadPath, so a given localPath puts its Upload and
     * Download trees under the same root.
     */
    public static String getUploadPath(String path, String userId, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        String rootPath;
        switch (LocalPathUtils.getFilePath(localPath)) {
            case INTERNAL:
                rootPath = INTERNAL_ROOT;
                break;
            case EXTERNAL:
                rootPath = EXTERNAL_ROOT;
                break;
            case PUBLIC:
                rootPath = PUBLIC_ROOT;
                break;
            default:
                rootPath = "";
                break;
        }
        String uploadPath = rootPath + File.separator + "Upload" + File.separator + path + File.separator + userId;
        new File(uploadPath).mkdirs();
        return uploadPath;
    }
}
