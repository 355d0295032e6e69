package com.miui.cloudservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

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

    /** The cloud drive's package as the system image may carry it, installed on request. */
    private static final File LOCAL_APK = new File("/system/data-app/NewMiDrive/NewMiDrive.apk");

    public static boolean isLocalMiDriveApkPresent() {
        return LOCAL_APK.isFile();
    }

    public static void installMiDriveApk(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(LOCAL_APK), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static boolean isMiDriveFamilyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installed cloud drive; does nothing when it is not installed.
     */
    public static void openMiDriveFamily(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
