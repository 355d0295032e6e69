/*
 * Reports whether a file is absent, for both content-style URIs and absolute filesystem paths, and
 * removes files with a checked result. Strings starting with "content" are tested by opening a
 * read descriptor through the ContentResolver. Plain paths go through reliableNotExists, which
 * stats the path and counts only certain errno values as absence; removeFileIfExists reuses that
 * check to confirm a deletion.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import com.xiaomi.cloudkit.common.utils.CKLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileSystemUtils {

    private static void checkAbsolute(File f) {
        if (!f.isAbsolute()) {
            throw new IllegalArgumentException("only accept absolute path");
        }
    }

    public static boolean isNotExists(Context context, String filePath) {
        boolean isNotExists = true;
        // A descriptor that opens means the file exists. FileNotFoundException leaves the answer
        // true, and any other exception from the resolver propagates.
        if (filePath.startsWith("content")) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Uri fileUri = Uri.parse(filePath);
                ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(fileUri, "r");
                if (descriptor != null) {
                    isNotExists = false;
                    try {
                        descriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                CKLogger.e("FileSystemUtils", "file is not exist: " + filePath);
            }
            return isNotExists;
        }

        return reliableNotExists(new File(filePath));
    }

    /**
     * Throws IllegalArgumentException for a relative path. Any other stat error, such as a
     * permission failure, returns false, so a path that cannot be read counts as present.
     */
    public static boolean reliableNotExists(File file) {
        checkAbsolute(file);
        try {
            Os.stat(file.getPath());
        } catch (ErrnoException e) {
            // ENOENT or ENOTDIR
            if (2 == e.errno || 20 == e.errno) {
                return true;
            }
        }
        return false;
    }

    public static void removeFileIfExists(File f) throws IOException {
        checkAbsolute(f);

        // The result of delete() is ignored and the follow-up stat decides, so a file that is
        // already missing passes silently and one that is still present raises IOException.
        f.delete();
        if (!reliableNotExists(f)) {
            throw new IOException("failed to remove " + f);
        }
    }
}
