package cloud.sdk.sync.pause;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import miui.cloud.content.MiSyncPolicyResolver;

/**
 * Requests syncs and reads sync pauses: the account-wide pause (MiSyncPolicyResolver) and the
 * pause of each authority (the pause_sync rows of BrivaTorProvider, resume_time per authority).
 */
public class SyncAdapterManager {
    /** SYNC_PAUSE_URI. */
    private static final Uri SYNC_PAUSE_URI = Uri.parse("content://com.miui.brivator/sync_pause");

    public static void requestSync(Context context, Account account, String authority) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, authority, extras);
    }

    /** When the account-wide pause ends, 0 when there is none. */
    public static long getAllPausedTime(Context context, Account account) {
        return Math.max(MiSyncPolicyResolver.getMiSyncPauseToTime(account), 0);
    }

    public static void clearAllPausedTime(Context context, Account account) {
        MiSyncPolicyResolver.setMiSyncResume(account);
    }

    /** When the authority's pause ends, 0 when it is not paused. */
    public static long getPausedTime(Context context, String authority) {
        Cursor c = context.getContentResolver().query(SYNC_PAUSE_URI, new String[] {"resume_time"},
                "authority=?", new String[] {authority}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The earliest end of any pause of the account, 0 when nothing is paused. */
    public static long getNextResumeTime(Context context, Account account) {
        long next = getAllPausedTime(context, account);
        Cursor c = context.getContentResolver().query(SYNC_PAUSE_URI, new String[] {"resume_time"},
                "resume_time>0", null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    next = next == 0 ? c.getLong(0) : Math.min(next, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return next;
    }
}
