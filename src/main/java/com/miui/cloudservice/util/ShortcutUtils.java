/*
 * Checks whether the launcher already lists a shortcut for this package and asks it to add one
 * that opens BrivaTorMainActivity. createShortcut uses the pinned-shortcut API on Android O and
 * later, and the INSTALL_SHORTCUT broadcast before that. Both carry the same launch intent from
 * createIntent. An IllegalStateException during creation is logged, not thrown.
 */
package com.miui.cloudservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.os.BuildCompat;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

import miui.cloud.common.XLogger;
import miui.external.SdkHelper;
import miui.util.IOUtils;

public class ShortcutUtils {
    public static boolean hasShortcutInLauncher(Context context) {
        return hasShortcutInLauncherGeneral(context);
    }

    private static boolean hasShortcutInLauncherGeneral(Context context) {
        Uri uri = Uri.parse("content://com.miui.home.launcher.settings/favorites");
        Cursor cursor = null;
        try {
            String packageName = context.getPackageName();
            // Any favorites row whose iconPackage equals this package counts as a shortcut. A null
            // cursor, when the provider is absent, gives false, and the finally block closes the
            // cursor on every path.
            cursor = context.getContentResolver().query(uri, new String[]{"iconPackage"}, "iconPackage=?", new String[]{packageName}, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public static void createShortcut(Context context) {
        Log.i("ShortcutUtil", "create shortcut");
        try {
            if (BuildCompat.isAtLeastO()) {
                createShortcutForAtLeastO(context);
            } else {
                createShortcutForLessThanO(context);
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; any other exception reaches the caller.
            XLogger.error("ShortcutUtil", "failed to create shortcut for %s, probably app is not foreground", e);
        }
    }

    private static void createShortcutForLessThanO(Context context) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy if one exists.
        intent.putExtra("duplicate", false);
        // On MIUI the name is passed as a resource name string, and elsewhere as the resolved label text.
        if (SdkHelper.isMiuiSystem()) {
            intent.putExtra("android.intent.extra.shortcut.NAME", "com.miui.cloudservice:string/app_name");
        } else {
            intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.app_name));
        }
        // The icon resource is passed as a package and resource reference, so the launcher loads
        // it itself.
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.drawable.shortcut_icon));
        intent.putExtra("android.intent.extra.shortcut.INTENT", createIntent(context));
        context.sendBroadcast(intent);
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Marks launches that come from the shortcut with the extra "shortcut" set to "1".
        intent.putExtra("shortcut", "1");
        intent.setClass(context, BrivaTorMainActivity.class);
        return intent;
    }

    private static ComponentName getComponentName(Context context) {
        return new ComponentName(context, BrivaTorMainActivity.class);
    }

    private static void createShortcutForAtLeastO(Context context) {
        // The fixed id makes repeated requests refer to the same shortcut.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "brivator_shortcutId");
        builder.setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_icon));
        builder.setShortLabel(context.getString(R.string.app_name));
        builder.setActivity(getComponentName(context));
        builder.setIntent(createIntent(context));
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // With a null callback, the logged result shows only whether the request was sent, not
            // whether the user pinned it.
            Log.i("ShortcutUtil", "request pin shortcut result :" + ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null));
        } else {
            // No fallback to the broadcast here; the request is dropped with a warning.
            Log.w("ShortcutUtil", "request pin shortcut not supported");
        }
    }
}
