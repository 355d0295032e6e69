/*
 * Caches per-authority sync state records for an account in a ViewModel, so they outlive
 * configuration changes of the owning screen.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.miui.cloudservice.sync2.SyncState;
import com.miui.cloudservice.sync2.SyncStateMapper;
import com.miui.cloudservice.sync2.SyncStateRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudInfoViewModel extends ViewModel {
    private Map<String, SyncStateRecord> accountInfoCache;

    public Map<String, SyncStateRecord> getAccountInfos(
            Context context, Account account, List<String> authorities) {
        // The map is built on the first call only. Later calls return the same map and ignore
        // their arguments, even a different account or authority list.
        if (null == this.accountInfoCache) {
            this.accountInfoCache = new HashMap<>();

            Map<String, SyncState> syncStates = SyncStateMapper.getSyncStates(
                    context, account, authorities);
            for (String authority : authorities) {
                // Each requested authority gets an entry. One absent from syncStates is stored as
                // a record built from null.
                this.accountInfoCache.put(authority, new SyncStateRecord(syncStates.get(authority)));
            }
        }

        return this.accountInfoCache;
    }
}
