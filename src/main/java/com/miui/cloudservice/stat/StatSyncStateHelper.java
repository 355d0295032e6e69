/*
 * Turns sync events and device conditions into statistics records through StatHelper. Count events
 * cover activation, switch changes, per-authority sync start, end, timing and result, and
 * sync-item clicks. Property events cover the daily status of the master switch, the real-time
 * policy, each authority's auto-sync flag and provisioning. Inputs come from ContentValues or
 * Intent extras, and booleans are turned into the strings "value_positive"/"value_negative" or
 * "open"/"close" before recording. Methods that return a Uri hand back the calling Uri unchanged,
 * the phone-state snapshot is read through NetworkUtils and CommonStateUtil when the event is
 * recorded, and the class keeps no state between calls.
 */
package com.miui.cloudservice.stat;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.miui.cloudservice.model.AuthoritiesModel;
import com.miui.cloudservice.state.CommonStateUtil;
import com.miui.cloudservice.util.NetworkUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import miui.cloud.common.XLogger;
import miui.cloud.content.MiSyncPolicyResolver;

public class StatSyncStateHelper {
    private static final String TAG = "StatSyncStateHelper";


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: activate
    //////////////////////////////////////////////////////////////

    public static void performEnableCloudServiceStat(boolean isSuccessful, Intent intent) {
        // Nothing is recorded when the intent is null or carries no "stat_key_source" extra, so
        // activations without a known source are not counted.
        if (intent != null) {
            String source = intent.getStringExtra("stat_key_source");
            if (!TextUtils.isEmpty(source)) {
                String value = isSuccessful ? "value_positive" : "value_negative";
                XLogger.logd(TAG, "performEnableCloudServiceStat: " + value);
                XLogger.logd(TAG, "performEnableCloudServiceStat: " + source);
                Map<String, String> paramMap = new ArrayMap<>();
                // Source and outcome share one parameter value, e.g. source "settings" and a
                // failed activation give "settings: value_negative".
                paramMap.put("param_activate_source_and_state", source + ": " + value);
                StatHelper.recordCountEvent("category_activate", "key_activate", paramMap);
            }
        }
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: open & close switch
    //////////////////////////////////////////////////////////////

    public static void performSyncAutoSwitchOpenApiStat(ContentValues value) {
        // The authority is used as the event key, so each authority is counted separately within
        // the category; a missing "authority" gives a null key.
        final String authority = value.getAsString(
                "authority");
        // Builds "<change_source>_open" or "<change_source>_close", e.g. "user_open". A missing
        // change_source is appended as the text "null", while a missing "status" throws
        // NullPointerException when the Boolean is unboxed.
        final String stat = new StringBuilder()
                .append(value.getAsString("change_source"))
                .append("_")
                .append(value.getAsBoolean("status") ? "open" : "close")
                .toString();
        final Map<String, String> paramMap = new ArrayMap<>();
        paramMap.put("param_open_sync_auto", stat);
        XLogger.debug(TAG, "performSyncAutoSwitchOpenApiStat: authority=%s, value=%s", authority, stat);
        StatHelper.recordCountEvent("category_open_sync_auto", authority, paramMap);
    }

    /**
     * Same value format as the per-authority switch, but recorded under one fixed key; callingUri
     * is returned untouched so the caller can pass it straight on.
     */
    public static Uri performMasterAutoSyncSwitchOpenApiStat(Uri callingUri, ContentValues value) {
        final String stat = new StringBuilder()
                .append(value.getAsString("change_source"))
                .append("_")
                .append(value.getAsBoolean("status") ? "open" : "close")
                .toString();
        final Map<String, String> paramMap = new ArrayMap<>();
        paramMap.put("param_open_master_sync_auto", stat);
        XLogger.logd(TAG, "performMasterSyncSwitchOpenApiStat: " + stat);
        StatHelper.recordCountEvent("category_open_master_sync_auto", "key_open_master_sync_auto", paramMap);
        return callingUri;
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: single (authority) sync result
    //////////////////////////////////////////////////////////////

    public static Uri performSyncTimeOpenApiStat(Uri callingUri, final ContentValues values) {
        // Record time consume for sync success or failed
        final long timeConsume = values.getAsLong("stat_key_sync_time_consume");
        // Start and end are read as nullable Long, unlike the consume time, which is unboxed and
        // so must be present.
        final Long timeStart = values.getAsLong("stat_key_sync_time_start_in_millis");
        final Long timeEnd = values.getAsLong("stat_key_sync_time_end_in_millis");
        // The success flag picks the event key, so success and error durations are counted apart
        // within the same category.
        final String key = values.getAsBoolean("stat_key_sync_successful")
                ? "key_sync_success_time_consume"
                : "key_sync_error_time_consume";
        // The builder captures the values read above; the parameters are filled only when
        // StatHelper invokes build.
        StatHelper.recordCountEvent("category_single_sync_result", key, new IStatParam.Builder() {
            @Override
            public void build(IStatParam paramMap) {
                paramMap.putLong("time_consume", timeConsume);
                // Hours are added only when both timestamps exist, so a record never carries a
                // start hour without an end hour.
                if (timeStart != null && timeEnd != null) {
                    // Only the hour of day in the default time zone is kept, e.g. a sync from
                    // 23:50 to 00:10 records time_start 23 and time_end 0.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeStart);
                    paramMap.putInt("time_start", calendar.get(Calendar.HOUR_OF_DAY));
                    calendar.setTimeInMillis(timeEnd);
                    paramMap.putInt("time_end", calendar.get(Calendar.HOUR_OF_DAY));
                }
            }
        });
        return callingUri;
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: single (authority) sync start/end
    //////////////////////////////////////////////////////////////

    public static Uri performSyncPhoneStateOpenApiStat(Context context, Uri callingUri, ContentValues value) {
        // Both flags are unboxed from Boolean, so "brivator_force" and "stat_key_sync_start" must
        // be present in the values.
        final boolean isForceSync = value.getAsBoolean("brivator_force");
        final boolean isSyncStart = value.getAsBoolean("stat_key_sync_start");
        // Here the start/end flag chooses the category, and the force flag chooses the event key
        // inside it.
        final String key = isSyncStart
                ? "category_single_sync_start_phone_state"
                : "category_single_sync_end_phone_state";
        // The phone state is sampled at call time, so start and end events each show the
        // conditions of their own moment.
        final Map<String, String> phoneStateParamMap = createPhoneStateMap(context);
        StatHelper.recordCountEvent(key, isForceSync ? "key_single_sync_force" : "key_single_sync_auto", phoneStateParamMap);
        return callingUri;
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: single (authority) sync result
    //////////////////////////////////////////////////////////////

    /**
     * Record sync result for every single authority
     */
    public static Uri performSyncResultOpenApiStat(Uri callingUri, final ContentValues value) {
        // "brivator_force" decides whether the result counts as a forced or an automatic sync.
        final boolean isForceSync = value.getAsBoolean("brivator_force");
        // Record sync result for every single authority
        StatHelper.recordCountEvent("category_single_sync_result", isForceSync ? "key_single_sync_force" : "key_single_sync_auto", createSyncResultStatParamBuilder(value));
        // The calling Uri is returned unchanged so the open-API caller can use it as the result.
        return callingUri;
    }

    /**
     * The ContentValues are read inside build, not when the builder is created, so the values must
     * not change before StatHelper runs it.
     */
    private static IStatParam.Builder createSyncResultStatParamBuilder(final ContentValues values) {
        return new IStatParam.Builder() {
            @Override
            public void build(IStatParam paramMap) {
                // Record phone state of ignoreSettings flags
                final boolean isIgnoreWifiSetting = values.getAsBoolean("brivator_ignore_wifi_settings");
                // Both ignore flags and the success flag are unboxed, so a missing key throws
                // NullPointerException while building.
                final boolean isIgnoreBatteryLow = values.getAsBoolean("brivator_ignore_battery_low");
                final boolean isSuccessful = values.getAsBoolean("stat_key_sync_successful");
                // Reason and authority stay nullable; the reason is written only for failed syncs.
                final String syncFailedReason = values.getAsString("stat_key_sync_reason");
                final String authority = values.getAsString("stat_key_sync_authority");

                // Unsynced counts are optional and recorded only as a pair, so a record never
                // carries just one of them.
                final Long beforeUnsyncedCount = values.getAsLong("stat_key_unsynced_count_before_sync");
                final Long afterUnsyncedCount = values.getAsLong("stat_key_unsynced_count_after_sync");

                final String syncWifiSettingValue = isIgnoreWifiSetting ? "value_positive" : "value_negative";
                final String batteryLowValue = isIgnoreBatteryLow ? "value_positive" : "value_negative";
                final String isSuccessfulValue = isSuccessful ? "value_positive" : "value_negative";

                paramMap.putString("param_authority", authority);
                paramMap.putString("param_is_successful", isSuccessfulValue);
                // A successful sync leaves out "param_sync_reason" entirely rather than writing a
                // null or empty reason.
                if (!isSuccessful) {
                    paramMap.putString("param_sync_reason", syncFailedReason);
                }
                paramMap.putString("param_ignore_wifi_settings", syncWifiSettingValue);
                paramMap.putString("param_ignore_battery_low", batteryLowValue);
                if (beforeUnsyncedCount != null && afterUnsyncedCount != null) {
                    paramMap.putLong("param_unsynced_count_before_sync", beforeUnsyncedCount);
                    paramMap.putLong("param_unsynced_count_after_sync", afterUnsyncedCount);
                }
            }
        };
    }


    /**
     * Samples five device conditions once and turns each into "value_positive" or "value_negative"
     * in a fresh map for each call.
     */
    private static Map<String, String> createPhoneStateMap(Context context) {
        boolean isWifiNetwork = isWiFi(context);
        boolean isBatteryCharging = isBatteryCharging(context);
        // Battery-low is true only when the battery is low and not charging, so it never overlaps
        // a charging reading in the same snapshot.
        boolean isBatteryLow = isBatteryLowWithoutCharging(context);
        boolean isStorageLow = isStorageLow(context);
        boolean isUserUse = isInterActivate(context);
        String isWifiNetworkValue = isWifiNetwork ? "value_positive" : "value_negative";
        String isBatteryChargingValue = isBatteryCharging ? "value_positive" : "value_negative";
        String isBatteryLowValue = isBatteryLow ? "value_positive" : "value_negative";
        String isStorageLowValue = isStorageLow ? "value_positive" : "value_negative";
        String isUserUseValue = isUserUse ? "value_positive" : "value_negative";
        Map<String, String> paramMap = new ArrayMap<>();
        paramMap.put("param_wifi", isWifiNetworkValue);
        paramMap.put("param_battery_charging", isBatteryChargingValue);
        paramMap.put("param_battery_low", isBatteryLowValue);
        paramMap.put("param_storage_low", isStorageLowValue);
        // The screen_on parameter comes from isInterActivate, which reports whether the screen is
        // on.
        paramMap.put("param_screen_on", isUserUseValue);
        return paramMap;
    }

    /**
     * These wrappers forward to NetworkUtils and CommonStateUtil, keeping the snapshot's sources
     * in one place.
     */
    private static boolean isWiFi(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    private static boolean isBatteryCharging(Context context) {
        return CommonStateUtil.isBatteryCharging(context);
    }

    private static boolean isBatteryLowWithoutCharging(Context context) {
        return CommonStateUtil.isBatteryLowWithoutCharging(context);
    }

    private static boolean isStorageLow(Context context) {
        return CommonStateUtil.isLocalStorageLow(context);
    }

    private static boolean isInterActivate(Context context) {
        return CommonStateUtil.isInterActivate(context);
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: phone state daily status
    //////////////////////////////////////////////////////////////

    /**
     * Record daily status for master auto sync switch
     */
    public static void performMasterSyncAutomaticallyStatusStat() {
        // Reads the master auto-sync flag at call time and records it as a string property under
        // "master_sync".
        StatHelper.recordStringPropertyEvent("master_sync",
                "daily_status",
                ContentResolver.getMasterSyncAutomatically() ? "value_positive" : "value_negative");
    }

    /**
     * Record daily status for real-time switch
     */
    public static void performRealTimeSyncStatusStat(Account account) {
        // The switch counts as on only when the account's strategy equals the official strategy;
        // any other strategy is recorded as off.
        final boolean isRealTimeSwitchOn = MiSyncPolicyResolver.getMiSyncStrategy(account)
                == MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL();
        // Recorded as a property with a boolean parameter instead of a count, so it reports
        // current status rather than occurrences.
        StatHelper.recordPropertyEvent(new IStatParam.Builder() {
            @Override
            public void build(IStatParam paramMap) {
                paramMap.putBoolean("key_daily_status_real_time_sync_switch_on", isRealTimeSwitchOn);
            }
        });
        XLogger.logd(TAG, "performRealTimeSyncStatusStat --- is switch on: " + isRealTimeSwitchOn);
    }


    /**
     * Record daily status for detail sync items;
     */
    public static void performSyncItemStatusStat(Context context, Account account) {
        AuthoritiesModel authoritiesModel = new AuthoritiesModel(context, account);
        // The return value of getAllAuthorities is ignored; the loop uses the list returned by
        // toList called after it.
        authoritiesModel.getAllAuthorities();
        List<String> authorities = authoritiesModel.toList();
        for (String authority : authorities) {
            String value = ContentResolver.getSyncAutomatically(
                    account, authority) ? "open" : "close";
            XLogger.logd(TAG, "performSyncItemStat: " + authority + ": " + value);
            // Each authority's current auto-sync flag is recorded as "open" or "close" under an
            // empty category, with the authority as the key.
            StatHelper.recordStringPropertyEvent("", authority, value);
        }
    }

    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: sync item click event
    //////////////////////////////////////////////////////////////

    public static void performSyncItemClickStat(String authority, boolean isOpenEvent, Intent intent) {
        Map<String, String> paramMap = new ArrayMap<>();
        // Falls back to "BrivaTorMainActivity" when there is no intent or it has no source extra.
        String source = intent != null ? intent.getStringExtra("stat_key_source") : "";
        if (TextUtils.isEmpty(source)) {
            source = "BrivaTorMainActivity";
        }
        // The event records the state the item is switched to, not the state it had before.
        String stateValueOfCurrentSyncItem = isOpenEvent ? "open" : "close";
        // Example: "BrivaTorMainActivity -> notes -> open".
        paramMap.put("param_sync_item", source + " -> " + authority + " -> " + stateValueOfCurrentSyncItem);
        StatHelper.recordCountEvent("category_sync_item", "key_sync_item_click", paramMap);
    }

    public static void performSyncItemClickStatWithSimCard(String authority, String imsi, boolean isOpenEvent, Intent intent) {
        // The IMSI is put directly before the authority with no separator, e.g. imsi "abc" and
        // authority "sms" give the item "abcsms"; a null IMSI becomes the prefix "null".
        performSyncItemClickStat(imsi + authority, isOpenEvent, intent);
    }


    //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// category: provision
    //////////////////////////////////////////////////////////////
    public static void performProvisionStat(boolean isEnableSync) {
        // Records whether sync was turned on during provisioning as a string property under
        // "category_provision".
        StatHelper.recordStringPropertyEvent("category_provision",
                "enable_sync",
                isEnableSync ? "value_positive" : "value_negative");
    }
}
