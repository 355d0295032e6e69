package com.miui.cloudservice.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Files the app keeps for a moment (photos on their way to or from the cloud).
 */
public class FileUtils {
    public static File getTempFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName);
    }

    /** A uri of the file that the given package (the contacts provider) can read. */
    public static Uri getFileUri(Context context, File file, String packageName) {
        Uri uri = Uri.fromFile(file);
        context.grantUriPermission(packageName, uri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
