// Stand-in for the maker's sync additions to ContentResolver: the sync error codes and an authority's last sync status.
package miui.cloud.content;

import android.accounts.Account;
import android.content.SyncStatusInfo;

public class ContentResolver {

    public static int SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS() {
        return android.content.ContentResolver.SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS;
    }

    public static int SYNC_ERROR_AUTHENTICATION() {
        return android.content.ContentResolver.SYNC_ERROR_AUTHENTICATION;
    }

    public static int SYNC_ERROR_IO() {
        return android.content.ContentResolver.SYNC_ERROR_IO;
    }

    public static int SYNC_ERROR_PARSE() {
        return android.content.ContentResolver.SYNC_ERROR_PARSE;
    }

    public static int SYNC_ERROR_INTERNAL() {
        return android.content.ContentResolver.SYNC_ERROR_INTERNAL;
    }

    public static int SYNC_OBSERVER_TYPE_ALL() {
        return android.content.ContentResolver.SYNC_OBSERVER_TYPE_ALL;
    }

    /** The last sync result the system recorded for the authority, or null when it has none. */
    public static MiCloudSyncStatusInfo getBrivaTorSyncStatus(Account account, String authority) {
        SyncStatusInfo info;
        try {
            info = android.content.ContentResolver.getSyncStatus(account, authority);
        } catch (RuntimeException e) {
            // No sync manager to ask (no system content service in this process).
            return null;
        }
        return info == null ? null
                : new MiCloudSyncStatusInfo(info.lastSuccessTime, info.lastFailureTime, info.lastFailureMesg);
    }
}
