package com.miui.cloudservice.calendar;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.SyncStateContract;

/**
 * The account's calendar sync key, kept as decimal text in the calendar provider's sync state; 0
 * when there is none or it can't be read.
 */
public class CalendarSyncUtil {
    public static long getSyncWatermark(Context context, Account account) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(CalendarContract.CONTENT_URI);
        if (client == null) {
            return 0;
        }
        try {
            byte[] data = SyncStateContract.Helpers.get(client, CalendarContract.SyncState.CONTENT_URI, account);
            return data == null || data.length == 0 ? 0 : Long.parseLong(new String(data));
        } catch (Exception e) {
            return 0;
        } finally {
            client.close();
        }
    }
}
