/*
 * Requests syncs for the account that ExtraAccountManager returns, on a background thread, one
 * intent at a time. It goes through the sync adapters registered for that account's type and
 * requests a sync for each auto-syncing authority whose last success is more than 14 days from
 * now. It then requests a contacts sync when Wi-Fi is up, and a sync of one provider when that
 * provider reports unsynced data. A RemoteException in the first step is logged, and the later
 * steps still run.
 */
package com.miui.cloudservice.push;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncStatusInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.miui.cloudservice.util.NetworkUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;

public class BrivatorRegularSyncService extends IntentService {
    public BrivatorRegularSyncService() {
        super("BrivatorRegularSyncService");
    }

    protected void onHandleIntent(Intent intent) {
        // Intents with any other action, or with no action, are ignored.
        if("BrivatorRegularSyncAction".equals(intent.getAction())) {
            IContentService contentService = ContentResolver.getContentService();
            Account account = ExtraAccountManager.getXiaomiAccount(this);
            // Nothing is requested without this account, because every requestSync call below
            // needs it.
            if(account != null) {
                try {
                    SyncAdapterType[] adapterTypes = contentService.getSyncAdapterTypes();
                    int count = adapterTypes.length;
                    int i;
                    for(i = 0; i < count; ++i) {
                        SyncAdapterType adapterType = adapterTypes[i];
                        if("com.xiaomi".equals(adapterType.accountType)) {
                            // Adapters turned off for automatic sync are skipped, so a forced sync
                            // never overrides that setting.
                            if(ContentResolver.getSyncAutomatically(account, adapterType.authority)) {
                                SyncStatusInfo syncStatus = ContentResolver.getSyncStatus(account, adapterType.authority);
                                // With no status recorded, the time is 0, so the difference is the
                                // whole current epoch time, far past 14 days, and a sync is
                                // requested.
                                long lastSuccessTime = syncStatus == null ? 0 : syncStatus.lastSuccessTime;
                                // Math.abs in the check below also treats a success time more than
                                // 14 days in the future as stale.
                                long currentTime = System.currentTimeMillis();
                                Log.d("BrivatorRegularSyncService", "authority:" + adapterType.authority + "; lastTime:" + lastSuccessTime + "; currentTime:" + currentTime);
                                // Force a sync when the last success is more than 14 days away
                                if(Math.abs(currentTime - lastSuccessTime) > 1209600000) {
                                    Log.d("BrivatorRegularSyncService", "request sync " + adapterType.authority);
                                    ContentResolver.requestSync(account, adapterType.authority, new Bundle());
                                }
                            }
                        }
                    }
                }
                catch(RemoteException e) {
                    Log.w("BrivatorRegularSyncService", "Problem loading accounts: " + e.toString());
                }

                if(NetworkUtils.isWifiConnected(this)) {
                    ContentResolver.requestSync(account, "com.android.contacts", new Bundle());
                    Log.d("BrivatorRegularSyncService", "wifi connected, sync display photo");
                }

                try {
                    // A sync is requested only when the count is above zero; if the count cannot
                    // be read, the exception is logged and no sync is requested.
                    if(SyncInfoHelper.getUnsyncedDataCount(this, "com.miui.gallery.cloud.provider") > 0) {
                        ContentResolver.requestSync(account, "com.miui.gallery.cloud.provider", new Bundle());
                    }
                }
                catch(SyncInfoUnavailableException e) {
                    Log.e("BrivatorRegularSyncService", "cannot get gallery dirty count");
                }
            }
        }
    }
}
