/*
 * Reads two booleans: whether the gallery cloud provider reports an upload in progress, and
 * whether the wifi-only sync setting is on.
 */
package com.miui.cloudservice.sync2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import miui.cloud.provider.MiuiSettings;

public class GallerySyncStateHelper {
    /**
     * SyncStateObserver also watches this URI, so changes under it trigger a sync state refresh.
     */
    public static final Uri uploadStateUri = Uri.parse("content://com.miui.gallery.cloud.provider/uploadState");

    public static boolean isGallerySyncing(Context context) {
        Log.v("BrivaTorSyncStateProviderHelper", "isGallerySyncing");
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // Syncing means the first column of the first row equals 1; a null or empty cursor, or
            // any exception from the query, leaves the result false.
            cursor = resolver.query(uploadStateUri, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }

        }
        Log.v("BrivaTorSyncStateProviderHelper", "result:" + result);
        return result;
    }

    public static boolean isWifiOnlySyncEnabled(Context context) {
        // A missing setting reads as 0, so wifi-only is off unless the value is exactly 1.
        return Settings.Secure.getInt(context.getContentResolver(), MiuiSettings.Secure.get_SYNC_ON_WIFI_ONLY(), 0) == 1;
    }
}
