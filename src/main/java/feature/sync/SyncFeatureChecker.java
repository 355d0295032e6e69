package feature.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;

/**
 * Tells whether a sync feature's options apply on this device: a sync adapter for the
 * authority is registered for the Xiaomi account type.
 */
public class SyncFeatureChecker {
    public static boolean isSupported(Context context, String authority) {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (type.authority.equals(authority) && "com.xiaomi".equals(type.accountType)) {
                return true;
            }
        }
        return false;
    }
}
