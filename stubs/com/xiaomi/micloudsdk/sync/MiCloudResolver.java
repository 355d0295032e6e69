// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.sync.MiCloudResolver: asks Android's sync manager
// (ContentResolver) to run or cancel a cloud sync of the account.
package com.xiaomi.micloudsdk.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class MiCloudResolver {

    /** A manual sync now, run even when automatic sync is off. */
    public static void requestForceSync(Context context, Account account, String authority) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean("force", true);
        ContentResolver.requestSync(account, authority, extras);
    }

    public static void cancelSync(Context context, Account account, String authority) {
        ContentResolver.cancelSync(account, authority);
    }
}
