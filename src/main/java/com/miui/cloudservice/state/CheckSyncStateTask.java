/*
 * Runs as an AsyncTask. doInBackground refreshes every AuthorityState in the shared map, whose
 * volatile fields other threads read. It then folds them into one BrivaTorSyncState, the first of
 * a fixed list of conditions that holds. onPostExecute posts that state with the force flag and
 * checkTime. setForceCheck must be called before execute for the flag to reach the event.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;

/**
 * Checks each authority of the account (auto sync, data not yet synced, pending) and then the
 * account's sync state as a whole; posts the result as a type 2 SyncStateEvent.
 */
public class CheckSyncStateTask extends AsyncTask<Void, Void, BrivaTorSyncState> {
    private final Context context;
    private final Account account;
    private final Map<String, AuthorityState> authorityStates;
    /**
     * Not read here; it is passed into the posted event unchanged.
     */
    private final String checkTime;
    private boolean force;

    public CheckSyncStateTask(Context context, Account account, Map<String, AuthorityState> authorityStates,
            String checkTime) {
        this.context = context;
        this.account = account;
        this.authorityStates = authorityStates;
        this.checkTime = checkTime;
    }

    public void setForceCheck(boolean force) {
        this.force = force;
    }

    @Override
    protected BrivaTorSyncState doInBackground(Void... voids) {
        boolean anyOn = false;
        boolean anyOff = false;
        boolean syncing = false;
        boolean pending = false;
        for (AuthorityState state : authorityStates.values()) {
            boolean enabled = ContentResolver.getSyncAutomatically(account, state.authority);
            int dirty;
            try {
                dirty = SyncInfoHelper.getUnsyncedDataCount(context, state.authority);
            } catch (SyncInfoUnavailableException e) {
                // -1 marks the unsynced count as unknown, as AuthorityState does.
                dirty = -1;
            }
            boolean active = CommonStateUtil.isSyncing(context, account, state.authority);
            boolean waiting = ContentResolver.isSyncPending(account, state.authority);
            // Pending equals the dirty count only while the authority is syncing or waiting, with
            // unknown counted as 0. For example, dirty 5 and waiting gives 5, dirty -1 and syncing
            // gives 0, and idle gives 0. After a check, pending is therefore never -1.
            state.update(enabled, dirty, active || waiting ? Math.max(dirty, 0) : 0);
            anyOn |= enabled;
            anyOff |= !enabled;
            // Only authorities with auto sync on count as syncing or pending, so activity on a
            // disabled authority never yields SYNCING or PENDING.
            syncing |= enabled && active;
            pending |= enabled && waiting;
        }
        // The first match wins, so with no network the result is DISCONNECTED whatever else holds.
        // The per-authority states are refreshed before this point in every case.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return BrivaTorSyncState.DISCONNECTED;
        } else if (CommonStateUtil.isMasterSyncOff()) {
            return BrivaTorSyncState.MASTER_SYNC_OFF;
        } else if (!anyOn) {
            return BrivaTorSyncState.ALL_SYNC_OFF;
        } else if (CommonStateUtil.isCloudStorageFull(context)) {
            return BrivaTorSyncState.STORAGE_FULL;
        } else if (CommonStateUtil.isLocalStorageLow(context)) {
            return BrivaTorSyncState.MEMORY_LOW;
        } else if (CommonStateUtil.isSyncPaused(account)) {
            return BrivaTorSyncState.PAUSING;
        } else if (syncing) {
            return BrivaTorSyncState.SYNCING;
        } else if (pending) {
            return BrivaTorSyncState.PENDING;
        } else if (CommonStateUtil.isCloudStorageLow(context)) {
            return BrivaTorSyncState.STORAGE_LOW;
        }
        // Nothing else holds: SYNCED_WITH_OFF if at least one authority has auto sync off.
        return anyOff ? BrivaTorSyncState.SYNCED_WITH_OFF : BrivaTorSyncState.SYNCED;
    }

    @Override
    protected void onPostExecute(BrivaTorSyncState state) {
        // Type 2 marks a result, while StateBinder's requests for a check are posted as type 1.
        EventBus.getDefault().post(new SyncStateEvent(2, force, state, checkTime));
    }
}
