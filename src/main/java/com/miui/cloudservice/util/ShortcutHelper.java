/*
 * Checks for, creates and relabels home-screen shortcuts that open BrivaTorMainActivity. On API 26
 * and above creation requests a pinned shortcut and detection scans pinned shortcuts by ID; below
 * that creation sends the INSTALL_SHORTCUT broadcast and detection queries the launcher's
 * favorites provider. Both creation paths use the same launch intent from buildLauncherIntent, and
 * the favorites lookup compares against that intent's URI string, so any change to it changes what
 * the lookup on older APIs can find. refreshPinnedShortcuts rewrites labels only for the shortcut
 * IDs that getShortcutTitleRes knows.
 */
package com.miui.cloudservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.os.BuildCompat;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;

public class ShortcutHelper {

    private static Intent buildLauncherIntent(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This extra becomes part of the URI string that hasLauncherFavorite compares, so creation
        // and lookup must build the intent identically.
        intent.putExtra("shortcut", "1");
        intent.setClass(context, BrivaTorMainActivity.class);

        return intent;
    }

    public static boolean hasLauncherFavorite(Context context) {
        Uri uri = Uri.parse("content://com.miui.home.launcher.settings/favorites");
        boolean shortcutFound = false;
        Cursor cursor = null;
        try {
            Intent intent = buildLauncherIntent(context);
            // Flags 0 serializes action, category, component and extras into one string, which
            // must equal the favorites row's intent column exactly.
            String intentString = intent.toUri(0);
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, " intent = ? ", new String[]{intentString}, null);
            // Only the row count matters; a null cursor counts as not found.
            if (cursor != null && cursor.getCount() > 0) {
                shortcutFound = true;
            }
        } finally {
            // Runs whether or not the query or getCount throws; such an exception still reaches
            // the caller after the cursor is closed.
            miuix.core.util.IOUtils.closeQuietly(cursor);
        }
        return shortcutFound;
    }

    private static ComponentName buildMainComponent(Context context) {
        return new ComponentName(context, BrivaTorMainActivity.class);
    }

    private static boolean hasPinnedShortcut(Context context, String shortcutId) {
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = sm.getPinnedShortcuts();
        if (!shortcuts.isEmpty()) {
            for (ShortcutInfo shortcutInfo : shortcuts) {
                // Matches by ID only; the pinned shortcut's label, icon and intent are not
                // compared.
                if (TextUtils.equals(shortcutInfo.getId(), shortcutId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasBrivatorShortcut(Context context) {
        return hasShortcut(context, "brivator_shortcutId");
    }

    /**
     * Only API 26 and above use pinned shortcuts; API 25 and below query the launcher's favorites
     * table, which ignores shortcutId.
     */
    public static boolean hasShortcut(Context context, String shortcutId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return hasPinnedShortcut(context, shortcutId);
        } else {
            return hasLauncherFavorite(context);
        }
    }

    public static void createShortcut(Context context) {
        // The "package:type/name" string is used only on the broadcast path under MIUI; every
        // other case resolves R.string.app_name.
        createShortcutIfPossible(context, "brivator_shortcutId", R.drawable.shortcut_icon, R.string.app_name, "com.miui.cloudservice:string/app_name", buildMainComponent(context), buildLauncherIntent(context));
    }

    /**
     * 创建快捷方式
     */
    public static void createShortcutIfPossible(Context context, String shortcutId, int iconRes, int shortcutNameRes, String shortcutNameString, ComponentName mainActivityComponent, Intent launchIntent) {
        Log.i("ShortcutUtil", "create shortcut");
        try {
            // Same API 26 threshold as hasShortcut, so creation and detection use matching
            // mechanisms.
            if (BuildCompat.isAtLeastO()) {
                requestPinShortcut(context, shortcutId, iconRes, shortcutNameRes, mainActivityComponent, launchIntent);
            } else {
                sendInstallShortcutBroadcast(context, iconRes, shortcutNameRes, shortcutNameString, launchIntent);
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; any other exception from either path reaches
            // the caller.
            XLogger.error("ShortcutUtil", "failed to create shortcut for %s, probably app is not foreground", e);
        }
    }

    private static void sendInstallShortcutBroadcast(Context context, int resId, int shortcutNameRes, String message, Intent launchIntent) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy if the shortcut already exists.
        intent.putExtra("duplicate", false);
        // On MIUI the name extra is the resource-name string passed in; elsewhere it is the
        // resolved name string.
        if (CloudHelper.isMiuiUi()) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, message);
        } else {
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(shortcutNameRes));
        }

        // Records this package's name and the icon's resource name, so the launcher can load the
        // icon from this app.
        Intent.ShortcutIconResource iconResource =
                Intent.ShortcutIconResource.fromContext(
                        context, resId);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        context.sendBroadcast(intent);
    }

    /**
     * 申请创建快捷方式
     */
    private static void requestPinShortcut(Context context, String shortcutId, int iconRes,
                                           int shortcutNameRes, ComponentName mainActivityComponent, Intent launchIntent) {
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, shortcutId);
        builder.setIcon(IconCompat.createWithResource(context, iconRes));
        builder.setShortLabel(context.getString(shortcutNameRes));
        builder.setActivity(mainActivityComponent);
        builder.setIntent(launchIntent);
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // With a null callback nothing comes back when the user accepts; result only reports
            // whether the request was handed to the launcher.
            boolean result = ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
            Log.i("ShortcutUtil", "request pin shortcut result :" + result);
        } else {
            // The method still returns normally, so callers cannot tell from it that no request
            // was made.
            Log.w("ShortcutUtil", "request pin shortcut not supported");
        }

    }


    /**
     * Maps each shortcut ID this class knows to its label resource; -1 marks an unknown ID, which
     * refreshPinnedShortcuts skips.
     */
    private static int getShortcutTitleRes(String shortcutId) {
        switch (shortcutId) {
            case "share_location_shortcut_id":
                return R.string.share_location_app_name;
            case "brivator_shortcutId":
                return R.string.app_name;
            default:
                return -1;
        }
    }

    /**
     * 刷新用户创建的所有快捷方式标题
     */
    public static void refreshPinnedShortcuts(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        List<ShortcutInfoCompat> updateCompatInfoList = new ArrayList<>(pinnedShortcuts.size());
        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            // 使用原快捷方式信息构建
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, shortcutInfo);
            int titleRes = getShortcutTitleRes(shortcutInfo.getId());
            if (titleRes == -1) {
                XLogger.logw("ShortcutUtil", "Illegal shortcut id = " + shortcutInfo.getId());
                // Skipped IDs are left out of the update, so their labels stay as they were.
                continue;
            }
            builder.setShortLabel(context.getString(titleRes));
            updateCompatInfoList.add(builder.build());
        }
        // Called even when the list is empty, for example when no pinned shortcut has a known ID.
        ShortcutManagerCompat.updateShortcuts(context, updateCompatInfoList);
    }
}
