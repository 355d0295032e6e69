/*
 * Reports the gallery app's CTA state by querying its check_cta content provider and reading the
 * "is_accept" string column of the first row. It also supplies the grant intent and notification
 * id 1002 that CtaStateCheckHelper uses when consent is missing. Every failure path returns true,
 * so an unreachable provider stops further notifications.
 */
package com.miui.cloudservice.cta;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import miui.cloud.common.XLogger;

public class GalleryCtaQuerier implements AuthorityCtaQuerier {

    private static final Uri CHECK_CTA_URI = Uri.parse("content://com.miui.gallery.open_api/check_cta");

    @Override
    public Intent getCtaIntent(Context context) {
        return CtaQuerierHelper.buildAppIntent(context, "com.miui.gallery", "https://gallery.cloud.example/home");
    }

    // Any failure to query counts as granted.
    @Override
    public boolean isCtaGranted(Context context) {
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            // An unstable client means a crash in the gallery provider surfaces as an exception
            // here instead of ending this process.
            client = context.getContentResolver().acquireUnstableContentProviderClient(CHECK_CTA_URI);
            if (client == null) {
                XLogger.loge("GalleryCTAQuerier", "client not found");
                return true;
            }
            cursor = client.query(CHECK_CTA_URI, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                XLogger.loge("GalleryCTAQuerier", "cursor is null or empty");
                return true;
            }
            int columnIndex = cursor.getColumnIndex("is_accept");
            if (columnIndex == -1) {
                XLogger.logd("GalleryCTAQuerier", "column is_accept not found");
                return true;
            }
            // Only a string value is accepted. parseBoolean returns true for "true" in any case
            // and false for any other string.
            if (cursor.getType(columnIndex) != Cursor.FIELD_TYPE_STRING) {
                XLogger.loge("GalleryCTAQuerier", "get error type");
                return true;
            }
            return Boolean.parseBoolean(cursor.getString(columnIndex));
        } catch (RemoteException | SecurityException e) {
            XLogger.loge("GalleryCTAQuerier", e);
            return true;
        } finally {
            // The finally block closes the cursor and releases the client on every path, including
            // the early returns.
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.release();
            }
        }
    }

    @Override
    public int getNotificationId() {
        // This differs from the ids used by the notes and sound recorder queriers, so the
        // notifications and pending intents do not replace each other.
        return 1002;
    }
}
