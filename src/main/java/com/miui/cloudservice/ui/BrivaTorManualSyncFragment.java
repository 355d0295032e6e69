/*
 * Shows one manual-sync row per synced authority of an account, plus a status animation header and
 * one operation button, and keeps them in step with each authority's sync state. The per-authority
 * SyncStateRecords in stateMap come from the activity-scoped CloudInfoViewModel and are what the
 * UI is drawn from. applySyncStateChanges merges fresh states from SyncStateMapper into them, and
 * updateUiState reads them to set each row and to pick one SyncButtonState for the header and
 * button. Row taps go through performStateAction and button taps through handleUiAction, and both
 * change the record's action and ask for a UI refresh. All delayed work runs on uiHandler: a
 * 6-second wait check per started sync, a 5-second retry loop for already-in-progress errors, and
 * coalesced UI refreshes.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceScreen;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.state.CommonStateUtil;
import com.miui.cloudservice.security.task.VelvaTorSupportTask;
import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.sync.SyncPreferenceCreator;
import com.miui.cloudservice.sync2.StateAndTime;
import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.sync2.SyncErrorUtil;
import com.miui.cloudservice.sync2.SyncState;
import com.miui.cloudservice.sync2.SyncStateMapper;
import com.miui.cloudservice.sync2.SyncStateObserver;
import com.miui.cloudservice.sync2.SyncStateRecord;
import com.miui.cloudservice.sync2.SyncStatusMessages;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.ui.syncstate.AllSyncOffState;
import com.miui.cloudservice.ui.syncstate.LocalStorageLowState;
import com.miui.cloudservice.ui.syncstate.NetworkDisconnectState;
import com.miui.cloudservice.ui.syncstate.StorageFullState;
import com.miui.cloudservice.ui.syncstate.StorageLowState;
import com.miui.cloudservice.ui.syncstate.SyncButtonState;
import com.miui.cloudservice.ui.syncstate.SyncNormalState;
import com.miui.cloudservice.ui.syncstate.SyncOffState;
import com.miui.cloudservice.ui.syncstate.SyncPausedState;
import com.miui.cloudservice.ui.syncstate.SyncSuccessState;
import com.miui.cloudservice.ui.syncstate.SyncingState;
import com.miui.cloudservice.util.AuthorityUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.ExemptJobQuotaManager;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.PackageWhitelist;
import com.miui.cloudservice.util.SyncEnabledChecker;
import com.miui.cloudservice.util.SyncPolicyHelper;
import com.miui.cloudservice.util.SyncSettingsUtils;

import app.sync.util.ProviderFilters;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.content.MiuiIntent;

public class BrivaTorManualSyncFragment extends StatPreferenceFragment implements BrivaTorManualSyncPreference.SyncClickListener {
    /**
     * Handler message codes. Each message carries the authority string as obj, so removals can
     * target one authority, or every authority when null is passed as obj.
     */
    private static final int MSG_CHECK_WAITING = 1;
    private static final int MSG_RETRY_SYNC = 2;
    private TextView operationButton;
    /**
     * Rows keyed by authority. Filled by buildPreferences from onCreateView, so the map is still
     * empty between onCreate and then.
     */
    private HashMap<String, BrivaTorManualSyncPreference> preferenceMap;
    /**
     * The filtered, priority-sorted authorities from loadAuthorities. Every loop that requests
     * syncs or schedules checks walks this list.
     */
    private List<String> authorities;
    /**
     * Used only on Android Q and later. An authority is bound when its wait check times out
     * without a sync and unbound when a new state for it arrives.
     */
    private ExemptJobQuotaManager deviceSyncHelper;
    private Account account;
    private SyncAnimationFrameView statusView;
    /**
     * Per-authority last result and UI action. Entries are fetched with get and dereferenced
     * directly, so the map must hold a record for every authority in authorities.
     */
    private Map<String, SyncStateRecord> stateMap;
    private UiHandler uiHandler;
    private CloudInfoViewModel viewModel;
    private SyncStateObserver syncObserver;
    /**
     * Holds the latest refresh task so that starting a new one can cancel it first.
     */
    private RefreshSyncStateTask refreshTask;
    private SyncPreferenceCreator preferenceFactory;

    private SyncStateObserver.SyncStateCallback syncStateListener
            = new ProvisionStateCallback(this);

    private final Runnable refreshRunnable = new ProvisionRefreshRunnable(this);

    /**
     * Runs the VelvaTorSupportTask work on the VelvaTor executor and then re-applies the enabled
     * flags of whitelisted rows. The fragment is held weakly so the task does not keep it
     * reachable; if it has been collected, the result is dropped.
     */
    private static class RefreshSyncStateTask
            extends VelvaTorSupportTask {
        private WeakReference<BrivaTorManualSyncFragment> fragmentRef;

        public RefreshSyncStateTask(Context context, Account account, BrivaTorManualSyncFragment fragment) {
            super(context, account);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);

            BrivaTorManualSyncFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateMasterSyncPrefs();
            }
        }
    }

    /**
     * Created in onCreate with the no-argument constructor, so it binds to that thread's Looper
     * and runs its messages on the main thread. MSG_CHECK_WAITING advances an authority's wait
     * state and MSG_RETRY_SYNC re-requests its sync.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_CHECK_WAITING:
                    String authority = (String) message.obj;
                    updateWaitingState(authority);
                    break;

                case MSG_RETRY_SYNC:
                    retrySync((String) message.obj);
                    break;
            }
        }
    }

    /**
     * Maps the button's current state to an action. The two sync-off states turn sync back on
     * before startPendingSync runs, so its requests are made with sync enabled. SyncingState
     * pauses gallery sync and SyncPausedState resumes sync. The network, storage and full states
     * open the matching settings, cleanup or membership page, and SyncSuccessState opens storage
     * management.
     */
    public void handleUiAction(SyncButtonState buttonState) {
        if (buttonState instanceof SyncOffState) {
            ContentResolver.setMasterSyncAutomatically(true);
            startSyncIfAutoEnabled();
        } else if (buttonState instanceof AllSyncOffState) {
            SyncSettingsUtils.enableSync(hostActivity, account, "AllSyncOffStateUI");
            startSyncIfAutoEnabled();
        } else if (buttonState instanceof NetworkDisconnectState) {
            NetworkUtils.openWifiSettings(hostActivity);
        } else if (buttonState instanceof LocalStorageLowState) {
            hostActivity.startActivity(new Intent(MiuiIntent.get_ACTION_GARBAGE_CLEANUP()));
        } else if (buttonState instanceof StorageFullState) {
            CloudHelper.openMemberShip(hostActivity, "_manualsync_full");
        } else if (buttonState instanceof SyncPausedState) {
            SyncPolicyHelper.resumeSync(hostActivity, account);
        } else if (buttonState instanceof SyncingState) {
            SyncPolicyHelper.pauseGallerySync(hostActivity, account);
        } else if (buttonState instanceof SyncNormalState) {
            startSyncIfAutoEnabled();
        } else if (buttonState instanceof StorageLowState) {
            CloudHelper.openMemberShip(hostActivity, "_manualsync_almostfull");
        } else if (buttonState instanceof SyncSuccessState) {
            Activity activity = hostActivity;
            activity.startActivity(new Intent(activity, StorageManageActivity.class));
        }
    }

    /**
     * On releases before Q this does nothing, the same as removeSyncDeviceState.
     */
    private void bindAuthority(String authority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceSyncHelper.bindAuthority(authority);
        }
    }

    @Override
    public void onSyncRequested(String authority) {
        performStateAction(authority);
    }

    /**
     * A UI refresh is queued only when at least one sync was actually requested.
     */
    private void startSyncIfAutoEnabled() {
        if (startPendingSync()) {
            requestUiRefresh();
        }
    }

    /**
     * Skipped unless at least one authority is whitelisted, since the result only changes
     * whitelisted rows. Any earlier task is cancelled first so that only the newest result updates
     * the rows.
     */
    private void refreshSyncStateAsync() {
        if (!PackageWhitelist.containsAny(authorities)) {
            return;
        }

        cancelRefreshTask();
        refreshTask = new RefreshSyncStateTask(this.hostActivity, this.account, this);
        refreshTask.executeOnExecutor(VelvaTorExecutors.getExecutor(), new Void[0]);
    }

    private void unregisterObserver() {
        syncObserver.unregisterAll(hostActivity);
        syncObserver.clearCallback();
    }

    /**
     * Re-evaluates the 5-second retry loop for every authority. The loop is scheduled when the
     * last result is ALREADY_IN_PROGRESS_ERROR and cancelled otherwise.
     */
    private void cancelTimeouts() {
        for (String authority : authorities) {
            this.scheduleOrCancelCheck(authority);
        }
    }

    /**
     * Merges fresh states into stateMap and queues a UI refresh if anything changed. If a sync is
     * seen running, a plain WAITING_FOR_SYNC_COMPLETE is promoted to its detected form. When
     * DeviceUtils.hasInsertedSimWithStatus1 is false, a REACTIVATE_SIM action is reset to SYNC. A
     * new state is stored only when it is not a canceled result and its stateAndTime differs from
     * the stored one.
     */
    final void applySyncStateChanges() {
        boolean activationNotNeeded = !DeviceUtils.hasInsertedSimWithStatus1();
        Map<String, SyncState> newStates = SyncStateMapper.getSyncStates(hostActivity, account, authorities);

        boolean changed = false;
        for (Map.Entry<String, SyncStateRecord> entry : stateMap.entrySet()) {
            String authority = entry.getKey();
            SyncState newSyncState = newStates.get(authority);
            SyncState oldSyncState = entry.getValue().syncState;

            if (SyncConditions.isSyncing(hostActivity, account, authority)) {
                changed |= markSyncDetected(authority);
            }

            if (activationNotNeeded) {
                changed |= clearReactivate(authority);
            }

            // Canceled results never replace the shown state, and an equal stateAndTime means
            // nothing new arrived for this authority.
            if (this.isCanceled(newSyncState)
                    || newSyncState.stateAndTime.equals(oldSyncState.stateAndTime)) {
                continue;
            }

            // A new state ends the waiting phase, so the pending MSG_CHECK_WAITING for this
            // authority is dropped before it can change the action. The retry loop is then
            // re-evaluated and the Q+ binding is removed.
            cancelWaitingTimeout(authority);
            entry.getValue().setSyncState(newSyncState);
            checkSyncState(authority);
            removeSyncDeviceState(authority);

            changed = true;
        }

        if (changed) {
            requestUiRefresh();
        }
    }

    /**
     * Rebuilds every row and the shared header and button from stateMap and the current device
     * conditions. Each row takes the first case that matches: no SIM, SIM activating, sync off for
     * that authority, then master sync off. After that, only with network and enough local
     * storage, it checks paused, syncing, waiting, timed out, or idle with an action button picked
     * from the record's action and last result. Otherwise the row shows only its summary.
     */
    final void updateUiState() {
        boolean masterSyncOff = CommonStateUtil.isMasterSyncOff();
        boolean networkConnected = NetworkUtils.isNetworkConnected(hostActivity);
        boolean storageLow = CommonStateUtil.isLocalStorageLow(hostActivity);
        boolean paused = SyncConditions.isSyncPaused(account);
        boolean cloudStorageFull = CommonStateUtil.isCloudStorageFull(hostActivity);
        boolean allSyncDisabled = true;
        boolean allUnchanged = true;
        boolean anySyncing = false;
        boolean anyFailed = false;

        boolean networkDisconnected = !networkConnected;

        boolean cloudStorageAlmostFull = CommonStateUtil.isCloudStorageLow(hostActivity);
        for (Map.Entry<String, BrivaTorManualSyncPreference> entry : preferenceMap.entrySet()) {
            String authority = entry.getKey();
            BrivaTorManualSyncPreference pref = entry.getValue();

            SyncStateRecord record = stateMap.get(authority);
            SyncState syncState = record.syncState;
            StateAndTime.SyncResult result = syncState.stateAndTime.state;
            SyncState.SyncAction action = syncState.action;

            boolean missingSim = AuthorityUtils.needsActivation(authority) && !DeviceUtils.hasInsertedSim();
            boolean simActivating = AuthorityUtils.needsActivation(authority) && DeviceUtils.isAnySimActivating();
            boolean syncDisabled = !SyncEnabledChecker.isSyncEnabled(hostActivity, account, authority);
            boolean currentlySyncing = SyncConditions.isSyncing(hostActivity, account, authority);
            boolean syncSuccess = result == StateAndTime.SyncResult.SUCCESS;
            // True for any result other than SUCCESS and INIT, so it marks a failed last sync and
            // selects the retry label. INIT counts as neither success nor failure.
            boolean syncInitState = result != StateAndTime.SyncResult.SUCCESS
                    && result != StateAndTime.SyncResult.INIT;
            boolean syncAlreadyInProgress = result == StateAndTime.SyncResult.ALREADY_IN_PROGRESS_ERROR;

            boolean syncAction = action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE;
            boolean syncDetectedAction = action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            boolean syncTimeoutHold = action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD;
            boolean syncTimeout = action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_TIMEOUT;
            boolean reactivateSim = action == SyncState.SyncAction.REACTIVATE_SIM;
            boolean grantCtaPermission = action == SyncState.SyncAction.GRANT_CTA_PERMISSION;
            boolean buyVip = action == SyncState.SyncAction.BUY_VIP;

            // A sync running per ContentResolver, one already detected by a wait check, and a
            // request rejected as already in progress all count as syncing, so the row shows
            // progress in each case.
            boolean isSyncingNow = currentlySyncing || syncDetectedAction
                    || syncAlreadyInProgress;

            // Accumulated over all rows for the button state. allSyncDisabled and allUnchanged
            // stay true only if they hold for every authority, while anySyncing and anyFailed turn
            // true if any row qualifies. A failure counts only when that authority's sync is
            // enabled.
            allSyncDisabled &= syncDisabled;
            allUnchanged &= !record.changed;
            anySyncing |= isSyncingNow;
            anyFailed |= syncInitState && !syncDisabled;

            CharSequence summary;
            // A success shows the last sync time. Any other result, including INIT, shows a
            // warning built from that result's error message.
            if (syncSuccess) {
                summary = SyncStatusMessages.getLastSyncTimeText(this.hostActivity, record.syncState.stateAndTime.time);
            } else {
                String errorMsg = SyncStatusMessages.getSyncErrorMessage(this.hostActivity, result);
                summary = SyncStatusMessages.createWarningText(this.hostActivity, errorMsg);
            }

            Log.d("BrivaTorManualFragment",
                    String.format("authority=%s, stateRecord=%s, msg=%s", authority, record.toString(), summary));

            if (missingSim) {
                pref.setStatusRes(R.string.no_sim);
                pref.setPauseIconVisibility(View.GONE);
                pref.setProgressVisibility(View.GONE);
                pref.setActionVisibility(View.GONE, false);
            } else if (simActivating) {
                pref.setStatusRes(R.string.sync_detail_summary_off);
                pref.setPauseIconVisibility(View.GONE);
                pref.setProgressVisibility(View.GONE);
                pref.setActionButton(R.string.brivator_manual_activating, View.VISIBLE, false);
            } else if (syncDisabled) {
                pref.setStatusRes(R.string.sync_detail_summary_off);
                pref.setPauseIconVisibility(View.GONE);
                pref.setProgressVisibility(View.GONE);
                pref.setActionVisibility(View.GONE, false);
            } else if (masterSyncOff) {
                pref.setStatusRes(R.string.sync_detail_summary_master_sync_off);
                pref.setPauseIconVisibility(View.GONE);
                pref.setProgressVisibility(View.GONE);
                pref.setActionVisibility(View.GONE, false);
            } else if (networkConnected && !storageLow) {
                if (paused) {
                    pref.setStatusText("");
                    pref.setPauseIconVisibility(View.VISIBLE);
                    pref.setProgressVisibility(View.GONE);
                    pref.setActionVisibility(View.GONE, false);
                } else if (isSyncingNow) {
                    pref.setStatusRes(R.string.brivator_preference_syncing);
                    pref.setPauseIconVisibility(View.GONE);
                    pref.setProgressVisibility(View.VISIBLE);
                    pref.setActionVisibility(View.GONE, false);
                } else if (syncAction || syncTimeoutHold) {
                    pref.setStatusText("");
                    pref.setPauseIconVisibility(View.GONE);
                    pref.setProgressVisibility(View.GONE);
                    pref.setActionButton(R.string.waiting_for_sync, View.VISIBLE, false);
                } else if (syncTimeout) {
                    pref.setStatusText(SyncStatusMessages.getBusyOrNetworkErrorText(this.hostActivity));
                    pref.setPauseIconVisibility(View.GONE);
                    pref.setProgressVisibility(View.GONE);
                    pref.setActionButton(R.string.brivator_manual_sync_now_retry, View.VISIBLE, true);
                } else {
                    pref.setStatusText(summary);
                    pref.setPauseIconVisibility(View.GONE);
                    pref.setProgressVisibility(View.GONE);
                    if (reactivateSim) {
                        pref.setActionButton(R.string.brivator_manual_reactivate, View.VISIBLE, true);
                    } else if (grantCtaPermission) {
                        pref.setActionButton(R.string.brivator_manual_grant_permission, View.VISIBLE, true);
                    } else if (buyVip) {
                        pref.setActionButton(R.string.brivator_manual_buy_vip, View.VISIBLE, true);
                    } else if (syncInitState) {
                        pref.setActionButton(R.string.brivator_manual_sync_now_retry, View.VISIBLE, true);
                    } else {
                        pref.setActionButton(R.string.brivator_manual_sync_now, View.VISIBLE, true);
                    }
                }
            } else {
                pref.setStatusText(summary);
                pref.setPauseIconVisibility(View.GONE);
                pref.setProgressVisibility(View.GONE);
                pref.setActionVisibility(View.GONE, false);
            }
        }

        // The header state follows this priority: master sync off, every authority disabled, no
        // network, low local storage, cloud full, paused, any syncing. Unchanged records and any
        // failure both give SyncNormalState, so the almost-full and success states appear only
        // after some record changed and none failed. Example: all enabled, connected, nothing
        // syncing, one record changed without failure and cloud almost full gives StorageLowState;
        // without almost-full it gives SyncSuccessState.
        SyncButtonState buttonState;
        if (masterSyncOff) {
            buttonState = new SyncOffState();
        } else if (allSyncDisabled) {
            buttonState = new AllSyncOffState();
        } else if (networkDisconnected) {
            buttonState = new NetworkDisconnectState();
        } else if (storageLow) {
            buttonState = new LocalStorageLowState();
        } else if (cloudStorageFull) {
            buttonState = new StorageFullState();
        } else if (paused) {
            int pauseReason = CommonStateUtil.getSyncResumeTimeInMinute(account);
            buttonState = new SyncPausedState(pauseReason);
        } else if (anySyncing) {
            buttonState = new SyncingState();
        } else if (allUnchanged) {
            buttonState = new SyncNormalState();
        } else if (anyFailed) {
            buttonState = new SyncNormalState();
        } else if (cloudStorageAlmostFull) {
            buttonState = new StorageLowState();
        } else {
            buttonState = new SyncSuccessState();
        }

        statusView.setUI(buttonState);
        applyUi(buttonState);

        // While paused, a refresh is queued every 120000 ms (two minutes), so the resume time
        // passed to SyncPausedState is recomputed even when no sync event arrives.
        if (buttonState instanceof SyncPausedState) {
            postRefresh(120000L);
        }
    }

    // Advances the waiting state of an authority once its wait period has elapsed.
    private void updateWaitingState(String authority) {
        if (stateMap.get(authority).syncState.action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE
                || stateMap.get(authority).syncState.action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING
                || stateMap.get(authority).syncState.action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD) {
            // Trace: a request at t=0 sets WAITING_FOR_SYNC_COMPLETE. At 6 s, if nothing is
            // syncing, the action becomes TIMEOUT_HOLD, the authority is bound and another 6 s
            // check is set. At 12 s, still idle, it becomes TIMEOUT and the retry button appears.
            // Whenever a running sync is seen, the action becomes DETECTED_SYNCING and checks
            // continue every 6 s.
            if (SyncConditions.isSyncing(hostActivity, account, authority)) {
                scheduleSyncTimeout(authority, 6000L);
                stateMap.get(authority).syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            } else if (stateMap.get(authority).syncState.action != SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE
                    && stateMap.get(authority).syncState.action != SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING) {
                stateMap.get(authority).syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_TIMEOUT;
            } else {
                scheduleSyncTimeout(authority, 6000L);
                stateMap.get(authority).syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_TIMEOUT_HOLD;
                notifyStateChanged(authority);
            }
            requestUiRefresh();
        }
    }

    /**
     * Returns whether the action changed, so applySyncStateChanges can decide whether a refresh is
     * needed.
     */
    private boolean clearReactivate(String authority) {
        if (stateMap.get(authority).syncState.action == SyncState.SyncAction.REACTIVATE_SIM) {
            stateMap.get(authority).syncState.action = SyncState.SyncAction.SYNC;
            return true;
        }
        return false;
    }

    /**
     * Promotes only the plain waiting action and leaves every other action as it is. Returns true
     * when it changed something.
     */
    private boolean markSyncDetected(String authority) {
        if (stateMap.get(authority).syncState.action == SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE) {
            stateMap.get(authority).syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE_DETECTED_SYNCING;
            return true;
        }
        return false;
    }

    /**
     * Handles a tap on a row's action button according to the record's action. REACTIVATE_SIM
     * starts SIM activation and falls through to default, so neither it nor the waiting actions
     * refresh the UI. BUY_VIP and GRANT_CTA_PERMISSION open their page and reset the action to
     * SYNC. SYNC and the final timeout request a new sync, start a 6-second wait check and mark
     * the record WAITING_FOR_SYNC_COMPLETE.
     */
    private void performStateAction(String authority) {
        boolean refresh = true;

        SyncState syncState = stateMap.get(authority).syncState;
        SyncState.SyncAction action = syncState.action;

        switch (action) {
            case REACTIVATE_SIM:
                SyncErrorUtil.activateSims(this.hostActivity, this.account);
                // fall through
            default:
                refresh = false;
                break;

            case BUY_VIP:
                SyncErrorUtil.openSyncErrorPage(this.hostActivity, authority);
                stateMap.get(authority).syncState.action = SyncState.SyncAction.SYNC;
                break;

            case GRANT_CTA_PERMISSION:
                SyncErrorUtil.startCtaErrorActivity(this.hostActivity, authority);
                stateMap.get(authority).syncState.action = SyncState.SyncAction.SYNC;
                break;

            case WAITING_FOR_SYNC_COMPLETE_TIMEOUT:
            case SYNC:

                SyncPolicyHelper.requestSync(hostActivity, account, authority);

                this.scheduleSyncTimeout(authority, 6000L);

                syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE;
                break;
        }

        if (refresh) {
            requestUiRefresh();
        }
    }

    /**
     * Replaces any pending retry for this authority with one that fires after 5000 ms. retrySync
     * schedules this again, so the request repeats every 5 s until scheduleOrCancelCheck, onPause
     * or onDestroy removes it.
     */
    private void scheduleSyncCheck(String authority) {
        cancelSyncCheck(authority);
        Message message = uiHandler.obtainMessage();
        message.what = MSG_RETRY_SYNC;
        message.obj = authority;
        uiHandler.sendMessageDelayed(message, 5000L);
    }

    /**
     * Handler.removeMessages with a null object removes every MSG_RETRY_SYNC message, and onPause
     * relies on this to stop the retries for all authorities.
     */
    private void cancelSyncCheck(String authority) {
        uiHandler.removeMessages(MSG_RETRY_SYNC, authority);
    }

    private void removeSyncDeviceState(String authority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceSyncHelper.unbind(authority);
        }
    }

    private void cancelWaitingTimeout(String authority) {
        uiHandler.removeMessages(MSG_CHECK_WAITING, authority);
    }

    private void notifyStateChanged(String authority) {
        bindAuthority(authority);
    }

    /**
     * Keeps the retry loop running only while the last result is ALREADY_IN_PROGRESS_ERROR.
     */
    private void scheduleOrCancelCheck(String authority) {
        SyncStateRecord record = stateMap.get(authority);

        if (record.syncState.stateAndTime.state == StateAndTime.SyncResult.ALREADY_IN_PROGRESS_ERROR) {
            this.scheduleSyncCheck(authority);
        } else {
            this.cancelSyncCheck(authority);
        }
    }

    private void cancelRefreshTask() {
        if (refreshTask != null) {
            // cancel(true) also asks for a running task to be interrupted. Clearing the field lets
            // the next call start fresh.
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Adds one row per authority in list order, after the header that onCreateView added first.
     * Whitelisted authorities start disabled unless VelvaTor is supported, and every other row is
     * enabled. The factory is rebuilt on each call with the preference manager's context.
     */
    private void buildPreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        if (!preferenceMap.isEmpty()) {
            preferenceMap.clear();
        }

        boolean hasVelvaTor = VelvaTorSupport.isSupported(hostActivity, account);

        preferenceFactory = SyncPreferenceCreator.of(getPreferenceManager().getContext(), account);

        for (String authority : authorities) {
            BrivaTorManualSyncPreference pref = preferenceFactory.createManualPreference(authority);
            pref.setOnSyncClickListener(this);

            pref.setEnabled(hasVelvaTor || !PackageWhitelist.contains(authority));

            preferenceMap.put(authority, pref);
            preferenceScreen.addPreference(pref);
        }
    }

    /**
     * Run once in onCreate after the states are loaded, so authorities still in
     * ALREADY_IN_PROGRESS_ERROR start their 5-second retries.
     */
    private void rescheduleInProgressChecks() {
        for (Map.Entry<String, SyncStateRecord> entry : stateMap.entrySet()) {
            SyncStateRecord record = entry.getValue();
            String authority = entry.getKey();

            if (record.syncState.stateAndTime.state == StateAndTime.SyncResult.ALREADY_IN_PROGRESS_ERROR) {
                scheduleSyncCheck(authority);
            }
        }
    }

    private void loadSyncStates() {
        stateMap = viewModel.getAccountInfos(this.hostActivity, this.account, this.authorities);
    }

    /**
     * Called when the refresh task finishes. Whitelisted packages with no row in preferenceMap, as
     * before onCreateView has built the rows, are skipped.
     */
    private void updateMasterSyncPrefs() {
        boolean hasVelvaTor = VelvaTorSupport.isSupported(hostActivity, account);
        List<String> pkgs = PackageWhitelist.packages;

        for (String pkg : pkgs) {
            BrivaTorManualSyncPreference pref = preferenceMap.get(pkg);
            if (pref != null) {
                pref.setEnabled(hasVelvaTor);
            }
        }
    }

    /**
     * Posts with no delay. Because postRefresh first removes any queued refresh, several calls in
     * one pass of the main loop lead to a single refresh.
     */
    final void requestUiRefresh() {
        postRefresh(0L);
    }

    private void registerObserver() {
        syncObserver.registerAll(hostActivity);
        syncObserver.setCallback(syncStateListener);
    }

    private void cancelAllMessages() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests a sync for every authority that is idle and has auto-sync on, starts its 6-second
     * wait check and marks it WAITING_FOR_SYNC_COMPLETE. Returns true if at least one request was
     * made. Example: with three authorities, one active and one with auto-sync off, one request is
     * made and the method returns true.
     */
    private boolean startPendingSync() {
        boolean started = false;
        for (String authority : authorities) {
            boolean active = ContentResolver.isSyncActive(account, authority);
            if (!active && ContentResolver.getSyncAutomatically(account, authority)) {
                SyncPolicyHelper.requestSync(hostActivity, account, authority);
                scheduleSyncTimeout(authority, 6000L);

                stateMap.get(authority).syncState.action = SyncState.SyncAction.WAITING_FOR_SYNC_COMPLETE;
                started = true;
            }
        }
        return started;
    }

    /**
     * Order matters here. The handler, observer and view model must exist before the states are
     * loaded and checks are scheduled, and stateMap must be loaded before startPendingSync writes
     * to its records. Pending syncs start only on a fresh creation, not when the fragment is
     * recreated from saved state. The arguments bundle must contain an account parcelable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        this.account = arguments.getParcelable("account");
        this.authorities = this.loadAuthorities();
        this.preferenceMap = new HashMap<>();
        this.uiHandler = new UiHandler();
        this.syncObserver = new SyncStateObserver();
        this.viewModel = new ViewModelProvider(requireActivity()).get(CloudInfoViewModel.class);

        this.refreshSyncStateAsync();
        this.loadSyncStates();
        this.rescheduleInProgressChecks();

        if (savedInstanceState == null) {
            startPendingSync();
        }

        deviceSyncHelper = new ExemptJobQuotaManager(this.hostActivity, this.account);
    }

    /**
     * Nests the preference list inside the fragment's own layout, then adds the animation header
     * as the first preference, followed by the rows. SyncNormalState is shown until the first
     * refresh computes the real state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.brivator_manual_fragment, container, false);
        ViewGroup prefContainer = root.findViewById(R.id.fl_pref_container);
        prefContainer.addView(super.onCreateView(inflater, prefContainer, savedInstanceState));

        operationButton = root.findViewById(R.id.operation_btn);

        statusView = new SyncAnimationFrameView(hostActivity);
        CenteredFrameLayout centerFrame = new CenteredFrameLayout(hostActivity, statusView, -1, -2, 1);
        HeaderFooterWrapperPreference headerPref = new HeaderFooterWrapperPreference(this.getPreferenceManager().getContext());
        headerPref.addView(centerFrame);
        this.getPreferenceScreen().addPreference(headerPref);
        buildPreferences();

        SyncNormalState normalState = new SyncNormalState();
        statusView.setUI(normalState);
        applyUi(normalState);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all handler messages and callbacks stops any pending wait check, retry or
        // refresh from running after destruction.
        cancelAllMessages();
        deviceSyncHelper.shutdown();
    }

    @Override
    public void onPause() {
        // Stops observation and every authority's retry loop while the fragment is not visible.
        // Wait checks and refreshes stay queued.
        super.onPause();
        unregisterObserver();
        cancelSyncCheck(null);
    }

    @Override
    public void onResume() {
        // Re-registers the observer, queues a refresh and merges any state changes that arrived
        // while paused. It then restarts the retry loops for authorities still in progress, since
        // onPause cancelled them all.
        super.onResume();
        registerObserver();
        requestUiRefresh();
        applySyncStateChanges();
        cancelTimeouts();
    }

    /**
     * Overridable. The list comes from ProviderFilters with the default filter and then the
     * priority sorter added, in that order.
     */
    protected List<String> loadAuthorities() {
        ProviderFilters filters = new ProviderFilters(this.hostActivity, this.account);
        filters.load();
        filters.addFilter(ProviderFilters.DEFAULT_FILTER);
        filters.addFilter(SyncFilters.prioritySorter);
        return filters.getProviders();
    }

    private void checkSyncState(String authority) {
        this.scheduleOrCancelCheck(authority);
    }

    private void retrySync(String authority) {
        SyncPolicyHelper.requestSync(hostActivity, account, authority);
        scheduleSyncCheck(authority);
    }

    /**
     * The parameter is the button state, not the viewModel field. Each call installs a new click
     * listener bound to that state.
     */
    private void applyUi(SyncButtonState viewModel) {
        operationButton.setVisibility(viewModel.getButtonVisibility());
        operationButton.setText(viewModel.getButtonText(hostActivity));
        operationButton.setTextColor(hostActivity.getColor(viewModel.getTextColorResId()));
        operationButton.setBackground(hostActivity.getDrawable(viewModel.getBackgroundResId()));
        operationButton.setOnClickListener(new ProvisionItemClickListener(this, viewModel));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.brivator_manual_preference, rootKey);
    }

    /**
     * Only these two canceled results count. Every other result, including errors, is accepted as
     * a new state.
     */
    private boolean isCanceled(SyncState syncState) {
        StateAndTime.SyncResult result = syncState.stateAndTime.state;
        return result == StateAndTime.SyncResult.BUG_FIX_MI_CANCELED
                || result == StateAndTime.SyncResult.BUG_FIX_CANCELED;
    }

    /**
     * Removing first keeps at most one refresh queued, and the newer delay wins. A zero-delay
     * request therefore replaces the pending 2-minute paused refresh.
     */
    private void postRefresh(long delayMillis) {
        uiHandler.removeCallbacks(refreshRunnable);
        uiHandler.postDelayed(refreshRunnable, delayMillis);
    }

    /**
     * Only one wait check per authority is pending at a time, and each new call restarts the
     * timer.
     */
    private void scheduleSyncTimeout(String authority, long timeoutMillis) {
        cancelWaitingTimeout(authority);

        Message message = uiHandler.obtainMessage();
        message.what = MSG_CHECK_WAITING;
        message.obj = authority;
        uiHandler.sendMessageDelayed(message, timeoutMillis);
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorManualFragment";
    }
}
