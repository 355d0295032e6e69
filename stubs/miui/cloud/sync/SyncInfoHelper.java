// Stand-in for the maker's sync info helper: asks the authority's provider how many of its items are not synced yet.
package miui.cloud.sync;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class SyncInfoHelper {

    static final String METHOD_GET_UNSYNCED_DATA_COUNT = "getUnsyncedDataCount";
    static final String KEY_COUNT = "count";

    /** How many of the authority's items are in the cloud already, as its provider answers "getSyncedDataCount". */
    public static int getSyncedDataCount(Context context, String authority) throws SyncInfoUnavailableException {
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
        if (client == null) {
            throw new SyncInfoUnavailableException("no provider for authority " + authority);
        }
        try {
            Bundle result = client.call("getSyncedDataCount", null, null);
            if (result == null || !result.containsKey(KEY_COUNT)) {
                throw new SyncInfoUnavailableException("no synced count from " + authority);
            }
            return result.getInt(KEY_COUNT);
        } catch (Exception e) {
            if (e instanceof SyncInfoUnavailableException) {
                throw (SyncInfoUnavailableException) e;
            }
            throw new SyncInfoUnavailableException("synced count of " + authority + " failed", e);
        } finally {
            client.close();
        }
    }

    public static int getUnsyncedDataCount(Context context, String authority) throws SyncInfoUnavailableException {
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
        if (client == null) {
            throw new SyncInfoUnavailableException("no provider for authority " + authority);
        }
        try {
            Bundle result = client.call(METHOD_GET_UNSYNCED_DATA_COUNT, null, null);
            if (result == null || !result.containsKey(KEY_COUNT)) {
                throw new SyncInfoUnavailableException("no unsynced count from " + authority);
            }
            return result.getInt(KEY_COUNT);
        } catch (Exception e) {
            if (e instanceof SyncInfoUnavailableException) {
                throw (SyncInfoUnavailableException) e;
            }
            throw new SyncInfoUnavailableException("unsynced count of " + authority + " failed", e);
        } finally {
            client.close();
        }
    }
}
