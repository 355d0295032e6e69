/*
 * Turns raw per-authority sync status into SyncState values for the UI. getSyncStates fetches the
 * status of every authority, and buildStateAndTime reduces each record to a result and a time,
 * with getErrorResult mapping result messages and numeric codes to SyncResult. getSyncStates then
 * picks the action the user is offered. Each call reads the status and the clock afresh, and the
 * class holds no state.
 */
package com.miui.cloudservice.sync2;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.util.AuthorityUtils;
import com.miui.cloudservice.util.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.content.ContentResolver;
import miui.cloud.content.MiCloudSyncStatusInfo;
import miui.cloud.content.MiSyncPolicyResolver;

public class SyncStateMapper {

    public static Map<String, SyncState> getSyncStates(Context context, Account account, List<String> authorities) {
        // Keyed by authority, so an authority repeated in the input yields one entry.
        Map<String, SyncState> states = new HashMap<>();
        Map<String, MiCloudSyncStatusInfo> rawStates = fetchSyncStatusInfo(account, authorities);
        for (String authority : authorities) {
            // A missing status record becomes INIT with time 0.
            StateAndTime stateAndTime = buildStateAndTime(rawStates.get(authority));

            boolean isSimRelated = AuthorityUtils.needsActivation(authority);

            // Reactivation is offered only for authorities that need activation, with a SIM
            // present, after an ACTIVATE_ERROR.
            boolean shouldPromptSimReactivation = isSimRelated
                    && DeviceUtils.hasInsertedSim() && stateAndTime.state == StateAndTime.SyncResult.ACTIVATE_ERROR;

            boolean shouldPromptCtaGranted = SyncErrorUtil.canResolveCtaActivity(context, authority)
                    && stateAndTime.state == StateAndTime.SyncResult.CTA_PERMISSION_DENY_ERROR;

            boolean shouldPromptNeedBuyStorage = stateAndTime.state == StateAndTime.SyncResult.CLOUD_STORAGE_FULL_ERROR;

            // The order of the nested ternaries sets priority: SIM reactivation, then CTA
            // permission, then buying storage, else plain SYNC. A CTA error whose screen cannot be
            // resolved falls through to SYNC.
            SyncState.SyncAction action = shouldPromptSimReactivation ? SyncState.SyncAction.REACTIVATE_SIM
                    : (shouldPromptCtaGranted ? SyncState.SyncAction.GRANT_CTA_PERMISSION : (shouldPromptNeedBuyStorage ? SyncState.SyncAction.BUY_VIP : SyncState.SyncAction.SYNC));
            SyncState state = new SyncState(stateAndTime);
            state.action = action;

            states.put(authority, state);
        }
        return states;
    }

    private static StateAndTime.SyncResult getErrorResult(MiCloudSyncStatusInfo syncStatusInfo) {
        String errorMessage = syncStatusInfo.getLastResultMessage();
        int errorNumber = syncStatusInfo.convertLastSyncMesgToInt();

        // Messages are checked before numeric codes, and the MI-canceled message before plain
        // canceled, so a record matching both kinds takes the message result.
        if (TextUtils.equals(MiSyncPolicyResolver.SYNC_ERROR_MI_CANCELED(), errorMessage)) {
            return StateAndTime.SyncResult.BUG_FIX_MI_CANCELED;
        } else if (TextUtils.equals("canceled", errorMessage)) {
            return StateAndTime.SyncResult.BUG_FIX_CANCELED;
        } else if  (TextUtils.equals("request_error", errorMessage)) {
            return StateAndTime.SyncResult.REQUEST_ERROR;
        } else if  (TextUtils.equals("sim_activated_error", errorMessage)) {
            return StateAndTime.SyncResult.ACTIVATE_ERROR;
        } else if  (TextUtils.equals("permission_error", errorMessage)) {
            return StateAndTime.SyncResult.CTA_PERMISSION_DENY_ERROR;
        } else if  (TextUtils.equals("secure_space_limit", errorMessage)) {
            return StateAndTime.SyncResult.SPACE_LIMIT_ERROR;
        } else if  (TextUtils.equals("wlan_only", errorMessage)) {
            return StateAndTime.SyncResult.WLAN_ONLY_ERROR;
        } else if  (TextUtils.equals("cloud_storage_full", errorMessage)) {
            return StateAndTime.SyncResult.CLOUD_STORAGE_FULL_ERROR;
        } else if (errorNumber == ContentResolver.SYNC_ERROR_INTERNAL()) {
            return StateAndTime.SyncResult.INTERNAL_ERROR;
        } else if (errorNumber == ContentResolver.SYNC_ERROR_AUTHENTICATION()) {
            return StateAndTime.SyncResult.AUTHENTICATION_ERROR;
        } else if (errorNumber == ContentResolver.SYNC_ERROR_IO()) {
            return StateAndTime.SyncResult.IO_ERROR;
        } else if (errorNumber == ContentResolver.SYNC_ERROR_PARSE()) {
            return StateAndTime.SyncResult.PARSE_ERROR;
        } else if (errorNumber == ContentResolver.SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS()) {
            return StateAndTime.SyncResult.ALREADY_IN_PROGRESS_ERROR;
        } else {
            // Any combination of message and code that no branch above matches ends here.
            return StateAndTime.SyncResult.UNKNOWN_ERROR;
        }
    }

    private static StateAndTime buildStateAndTime(MiCloudSyncStatusInfo syncStatusInfo) {
        if (syncStatusInfo == null) {
            return new StateAndTime(StateAndTime.SyncResult.INIT, 0);
        }
        long lastFailureTime = syncStatusInfo.getLastFailureTime();
        long lastSuccessTime = syncStatusInfo.getLastSuccessTime();
        // A recorded failure time takes precedence, and its result is stamped with that failure
        // time.
        if (lastFailureTime > 0) {
            StateAndTime.SyncResult error = getErrorResult(syncStatusInfo);
            if (error == StateAndTime.SyncResult.ALREADY_IN_PROGRESS_ERROR) {
                // Example: a failure 6 minutes ago gives |now - failure| = 360000 > 300000, so the
                // result is SUCCESS with the last success time; a failure 4 minutes ago keeps
                // ALREADY_IN_PROGRESS_ERROR. Because of abs, a failure time far in the future also
                // counts as old.
                long now = System.currentTimeMillis();
                if (Math.abs(now - lastFailureTime) > 300000L) { // an in-progress error older than 5 minutes counts as success
                    // Clamped at 0 because StateAndTime rejects negative times.
                    return new StateAndTime(StateAndTime.SyncResult.SUCCESS, Math.max(lastSuccessTime, 0));
                }
            }
            return new StateAndTime(error, lastFailureTime);
        } else {

            // Without a failure time, only the six messages listed in hasErrorMessage still count
            // as errors; a canceled message or a bare numeric code here yields SUCCESS.
            if (hasErrorMessage(syncStatusInfo)) {
                return new StateAndTime(getErrorResult(syncStatusInfo), Math.max(lastSuccessTime, 0));
            }
            return new StateAndTime(StateAndTime.SyncResult.SUCCESS, Math.max(lastSuccessTime, 0));
        }
    }

    private static Map<String, MiCloudSyncStatusInfo> fetchSyncStatusInfo(Account account, List<String> authorities) {
        Map<String, MiCloudSyncStatusInfo> states = new HashMap<>();
        for (String authority : authorities) {
            // One status query per authority; a null result is stored and later becomes INIT.
            states.put(authority, ContentResolver.getBrivaTorSyncStatus(account, authority));
        }
        return states;
    }

    private static boolean hasErrorMessage(MiCloudSyncStatusInfo syncStatusInfo) {
        String errorMessage = syncStatusInfo.getLastResultMessage();
        // Leaves out both canceled messages that getErrorResult knows, so they never turn a record
        // without a failure time into an error.
        return TextUtils.equals("request_error", errorMessage)
                || TextUtils.equals("sim_activated_error", errorMessage)
                || TextUtils.equals("permission_error", errorMessage)
                || TextUtils.equals("secure_space_limit", errorMessage)
                || TextUtils.equals("wlan_only", errorMessage)
                || TextUtils.equals("cloud_storage_full", errorMessage);
    }
}
