package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.sync.util.BuildInfo;

/**
 * Mi Drive, the cloud drive app (package com.miui.newmidrive): whether this build offers it and
 * how its entries open it.
 */
public class MiDriveHelper {
    private static final String PACKAGE_NAME = "com.miui.newmidrive";

    /**
     * Mi Drive is a domestic service.
     */
    public static boolean isSupported() {
        return !BuildInfo.isInternationalBuild();
    }

    /**
     * Mi Drive is restricted to the domestic build; true where this build is one, so its storage
     * rows open the drive.
     */
    public static boolean isRestricted() {
        return isSupported();
    }

    public static void open(Context context) {
        openMiDriveOrInstall(context);
    }

    /**
     * Opens the installed app, else its page in the app market.
     */
    public static void openMiDriveOrInstall(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
