/*
 * Reads two sync conditions from outside sources. One asks the gallery provider's upload-state URI
 * whether an upload is running, and the other reads the wifi-only sync setting from secure
 * settings.
 */
package com.miui.cloudservice.state;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import miui.cloud.provider.MiuiSettings;

public class BrivaTorSyncStateProviderHelper {
    public static final Uri GALLERY_PROVIDER_UPLOAD_STATE_URI = Uri.parse("content://com.miui.gallery.cloud.provider/uploadState");
    private static final String TAG = "BrivaTorSyncStateProviderHelper";

    public static boolean isGallerySyncing(Context context) {
        Log.v(TAG, "isGallerySyncing");
        ContentResolver resolver = context.getContentResolver();
        boolean result = false;
        Cursor cursor = null;
        try {
            // Any exception from the query is caught and logged, and the method then returns
            // false; the finally block always closes the cursor.
            cursor = resolver.query(GALLERY_PROVIDER_UPLOAD_STATE_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first column of the first row is read; a null or empty cursor leaves
                // result false, and only the value 1 counts as syncing.
                int state = cursor.getInt(0);
                result = 1 == state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, "result:" + result);
        return result;
    }

    public static boolean isMasterWifiOnly(Context context) {
        // The setting defaults to 0 when absent, so a device that never set it reports wifi-only
        // as off.
        return Settings.Secure.getInt(context.getContentResolver(), MiuiSettings.Secure.get_SYNC_ON_WIFI_ONLY(), 0) == 1;
    }
}
