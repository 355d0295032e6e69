/*
 * Builds a SyncState for each requested authority, made of a display state, a time and a suggested
 * user action. getSyncState first fetches the raw status of every authority with
 * getBrivaTorSyncStatus, then turns each status into a StateAndTime. A missing status gives INIT
 * with time 0. A positive last-failure time gives an error state stamped with that time. Otherwise
 * a recognized error message still gives an error state, and anything else gives SUCCESS; both use
 * the success time clamped to at least 0. getErrorStateInternal checks result-message strings
 * before numeric sync error codes and falls back to UNKNOWN_ERROR.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.util.SimRelatedAuthorityUtil;
import com.miui.cloudservice.util.SimStateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.content.ContentResolver;
import miui.cloud.content.MiCloudSyncStatusInfo;
import miui.cloud.content.MiSyncPolicyResolver;

public class SyncStateProcessor {

    /**
     * Returns one entry per distinct authority, and an empty map for an empty list; duplicate
     * authorities share one key.
     */
    public static Map<String, SyncState> getSyncState(Context context, Account account,
            List<String> authorities) {
        Map<String, SyncState> map = new HashMap<>();
        Map<String, MiCloudSyncStatusInfo> rawStateMap = getRawMiSyncStatusInfo(account,
                authorities);
        for (String authority : authorities) {
            // info is null when no status was returned for the authority, which
            // getStateAndTimeFromStatusInfo turns into INIT.
            MiCloudSyncStatusInfo info = rawStateMap.get(authority);
            StateAndTime stateAndTime = getStateAndTimeFromStatusInfo(info);
            // judge if errors need action
            boolean needReactivateSim = SimRelatedAuthorityUtil
                    .isSimRelatedAuthority(authority)
                    && SimStateUtil.hasInsertedUnActivatedSim()
                    && stateAndTime.state == StateAndTime.State.ACTIVATE_ERROR;
            // A permission error gets the grant action only when isCTATargetExist holds; otherwise
            // the action is SYNC.
            boolean needGrantCtaPermission = SyncErrorUtil
                    .isCTATargetExist(context, authority)
                    && stateAndTime.state == StateAndTime.State.CTA_PERMISSION_DENY_ERROR;
            // A full cloud storage always maps to BUY_VIP, whatever the authority.
            boolean needBuyVip = stateAndTime.state == StateAndTime.State.CLOUD_STORAGE_FULL_ERROR;
            SyncState.Action action;
            // Each flag needs a different state, so at most one is true and the order of these
            // checks decides nothing; every other state gets SYNC.
            if (needReactivateSim) {
                action = SyncState.Action.REACTIVATE_SIM;
            } else if (needGrantCtaPermission) {
                action = SyncState.Action.GRANT_CTA_PERMISSION;
            } else if (needBuyVip) {
                action = SyncState.Action.BUY_VIP;
            } else {
                action = SyncState.Action.SYNC;
            }
            SyncState state = new SyncState(stateAndTime);
            // The SyncState constructor takes only the StateAndTime, so the action is set
            // afterwards.
            state.action = action;
            map.put(authority, state);
        }
        return map;
    }

    private static Map<String, MiCloudSyncStatusInfo> getRawMiSyncStatusInfo(Account account,
            List<String> authorities) {
        Map<String, MiCloudSyncStatusInfo> rawStateMap = new HashMap<>();
        for (String authority : authorities) {
            // One status query per authority in list order; a repeated authority is queried again
            // and overwrites the earlier entry.
            rawStateMap.put(authority, ContentResolver.getBrivaTorSyncStatus(account, authority));
        }
        return rawStateMap;
    }

    private static StateAndTime getStateAndTimeFromStatusInfo(MiCloudSyncStatusInfo info) {
        if (info == null) {
            return new StateAndTime(StateAndTime.State.INIT, 0);
        }
        long lastFailureTime = info.getLastFailureTime();
        long lastSuccessTime = info.getLastSuccessTime();
        // The failure time wins over the success time: with failure 1500 and success 2000 the
        // result is an error stamped 1500. A failure time of 0 or less counts as no failure.
        if (lastFailureTime > 0) {
            return new StateAndTime(getErrorStateInternal(info), lastFailureTime);
        }

        // With no failure time, a message from the recognized set still marks an error; for
        // example, success -1 with message "wlan_only" gives WLAN_ONLY_ERROR at time 0.
        if (bugFixForContainErrorMsgButSyncResultWithoutSetErrorStat(info)) {
            return new StateAndTime(getErrorStateInternal(info), Math.max(lastSuccessTime, 0));
        } else {
            return new StateAndTime(StateAndTime.State.SUCCESS, Math.max(lastSuccessTime, 0));
        }
    }

    /**
     * True for exactly the six message strings that getErrorStateInternal maps to named errors;
     * the two cancel messages are not included, so without a failure time they give SUCCESS. A
     * null message returns false.
     */
    private static boolean bugFixForContainErrorMsgButSyncResultWithoutSetErrorStat(
            MiCloudSyncStatusInfo syncStatusInfo) {
        String lastSyncResultMessage = syncStatusInfo.getLastResultMessage();
        return TextUtils.equals("request_error",
                lastSyncResultMessage) ||

                TextUtils.equals("sim_activated_error",
                        lastSyncResultMessage) ||

                TextUtils.equals("permission_error",
                        lastSyncResultMessage) ||

                TextUtils.equals("secure_space_limit",
                        lastSyncResultMessage) ||

                TextUtils.equals("wlan_only",
                        lastSyncResultMessage) ||

                TextUtils.equals("cloud_storage_full",
                        lastSyncResultMessage);
    }

    /**
     * Message strings take precedence over the numeric code: the message "request_error" gives
     * REQUEST_ERROR even when the numeric code equals SYNC_ERROR_INTERNAL. The numeric code is
     * computed up front even when a string matches.
     */
    private static StateAndTime.State getErrorStateInternal(MiCloudSyncStatusInfo info) {
        String lastSyncResultMessage = info.getLastResultMessage();
        int lastSyncMessage = info.convertLastSyncMesgToInt();
        if (TextUtils.equals(MiSyncPolicyResolver.SYNC_ERROR_MI_CANCELED(),
                lastSyncResultMessage)) {
            return StateAndTime.State.BUG_FIX_MI_CANCELED;
        } else if (TextUtils.equals("canceled",
                lastSyncResultMessage)) {
            return StateAndTime.State.BUG_FIX_CANCELED;
        } else if (TextUtils.equals("request_error",
                lastSyncResultMessage)) {
            return StateAndTime.State.REQUEST_ERROR;
        } else if (TextUtils.equals("sim_activated_error",
                lastSyncResultMessage)) {
            return StateAndTime.State.ACTIVATE_ERROR;
        } else if (TextUtils.equals("permission_error",
                lastSyncResultMessage)) {
            return StateAndTime.State.CTA_PERMISSION_DENY_ERROR;
        } else if (TextUtils.equals("secure_space_limit",
                lastSyncResultMessage)) {
            return StateAndTime.State.SPACE_LIMIT_ERROR;
        } else if (TextUtils.equals("wlan_only",
                lastSyncResultMessage)) {
            return StateAndTime.State.WLAN_ONLY_ERROR;
        } else if (TextUtils.equals("cloud_storage_full",
                lastSyncResultMessage)) {
            return StateAndTime.State.CLOUD_STORAGE_FULL_ERROR;
        } else if (lastSyncMessage == ContentResolver.SYNC_ERROR_INTERNAL()) {
            return StateAndTime.State.INTERNAL_ERROR;
        } else if (lastSyncMessage == ContentResolver.SYNC_ERROR_AUTHENTICATION()) {
            return StateAndTime.State.AUTHENTICATION_ERROR;
        } else if (lastSyncMessage == ContentResolver.SYNC_ERROR_IO()) {
            return StateAndTime.State.IO_ERROR;
        } else if (lastSyncMessage == ContentResolver.SYNC_ERROR_PARSE()) {
            return StateAndTime.State.PARSE_ERROR;
        } else if (lastSyncMessage == ContentResolver.SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS()) {
            return StateAndTime.State.ALREADY_IN_PROGRESS_ERROR;
        } else {
            return StateAndTime.State.UNKNOWN_ERROR;
        }
    }
}
