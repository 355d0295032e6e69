/*
 * Holds path constants for a CloudKit folder in the app's files directory and performs delete,
 * copy and move on any paths given, returning a success flag or logging instead of throwing.
 * ROOT_PATH is computed when the class loads, so SchedulingManager.appContext must already be set
 * before any member of this class is first used.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.os.Build;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DiskFileOperator {

    public static String ROOT_PATH =
            SchedulingManager.appContext.getFilesDir() + "/CloudKit";

    public static String MOVE_PATH = ROOT_PATH + "/.MOVE";

    /**
     * On API 26 and later a missing file still returns true, while the older File.delete branch
     * returns false for it.
     */
    public static boolean delete(String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path nioPath = Paths.get(filePath);
            try {
                Files.deleteIfExists(nioPath);
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            File file = new File(filePath);
            return file.delete();
        }
    }

    public static boolean copy(String srcFilePath, String destFilePath) {
        try {
            Path dest = Paths.get(destFilePath);
            // Creates any missing parent directories first, so copying into a new folder does not
            // fail.
            Files.createDirectories(dest.getParent());
            Files.copy(Paths.get(srcFilePath), dest, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void move(String sourcePath, String destPath) {
        try {
            Path dest = Paths.get(destPath);
            Files.createDirectories(dest.getParent());
            Files.move(Paths.get(sourcePath), dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // The failure is only logged; the method returns normally whether or not the move
            // happened.
            CKLogger.e("DiskFileOperator", "move " + sourcePath + " to " + destPath + " failed", e);
        }
    }
}
