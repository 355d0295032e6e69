/*
 * Turns sync-related events into statistics records sent through StatReporter. Most methods read
 * flags and strings from a ContentValues or an Intent, map booleans to
 * value_positive/value_negative or open/close, and pack them into an ArrayMap of parameters or a
 * StatEvent. Phone-state snapshots are taken from NetworkUtils and SyncConditions at the moment of
 * the call. Required Boolean and Long values are unboxed directly, so a missing key throws
 * NullPointerException.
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

import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.util.NetworkUtils;

import java.util.Map;

import miui.cloud.content.MiSyncPolicyResolver;

public class SyncStateStatHelper {

    /**
     * Nothing is recorded unless the intent carries a non-empty stat_key_source. For example,
     * source "settings" with enabled true yields the param value "settings: value_positive".
     */
    public static void reportEnableCloudServiceStat(boolean enabled, Intent intent) {
        if (intent == null) {
            return;
        }
        String source = intent.getStringExtra("stat_key_source");
        if (TextUtils.isEmpty(source)) {
            return;
        }
        String state = enabled ? "value_positive" : "value_negative";
        miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performEnableCloudServiceStat: " + state);
        miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performEnableCloudServiceStat: " + source);
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("param_activate_source_and_state", source + ": " + state);
        StatReporter.recordEventWithParams("category_activate", "key_activate", arrayMap);
    }

    /**
     * The "brivator_force" value must be present, or unboxing it throws. The uri is returned
     * unchanged so this can sit in a provider insert path.
     */
    public static Uri reportSingleSyncResult(Uri uri, ContentValues contentValues) {
        StatReporter.recordEventWithStat("category_single_sync_result", contentValues.getAsBoolean("brivator_force").booleanValue() ? "key_single_sync_force" : "key_single_sync_auto", buildSingleSyncResultParams(contentValues));
        return uri;
    }

    /**
     * The consumed time and stat_key_sync_successful are required and unboxed. The start and end
     * times may be null and go to DurationStatEvent still boxed. The success flag picks the
     * success or error key under the same category that reportSingleSyncResult uses.
     */
    public static Uri reportSingleSyncTime(Uri uri, ContentValues contentValues) {
        long timeConsumed = contentValues.getAsLong("stat_key_sync_time_consume").longValue();
        Long startMillis = contentValues.getAsLong("stat_key_sync_time_start_in_millis");
        Long endMillis = contentValues.getAsLong("stat_key_sync_time_end_in_millis");
        StatReporter.recordEventWithStat("category_single_sync_result", contentValues.getAsBoolean("stat_key_sync_successful").booleanValue() ? "key_sync_success_time_consume" : "key_sync_error_time_consume", new DurationStatEvent(timeConsumed, startMillis, endMillis));
        return uri;
    }

    /**
     * Both "brivator_force" and "stat_key_sync_start" are required booleans. The start flag picks
     * the category, the force flag picks the key.
     */
    public static Uri reportSingleSyncStartEnd(Context context, Uri uri, ContentValues contentValues) {
        boolean force = contentValues.getAsBoolean("brivator_force").booleanValue();
        StatReporter.recordEventWithParams(contentValues.getAsBoolean("stat_key_sync_start").booleanValue() ? "category_single_sync_start_phone_state" : "category_single_sync_end_phone_state", force ? "key_single_sync_force" : "key_single_sync_auto", buildPhoneStateParams(context));
        return uri;
    }

    /**
     * All five device checks run first, each once per call. Each result is then stored as
     * value_positive or value_negative under its own param key, so the map always holds exactly
     * five entries.
     */
    private static Map<String, String> buildPhoneStateParams(Context context) {
        String wifiValue;
        String chargingValue;
        String batteryLowValue;
        String storageLowValue;
        String screenOnValue;
        boolean isWifiConnected = isWifiConnected(context);
        boolean isBatteryCharging = isBatteryCharging(context);
        boolean isBatteryLow = isBatteryLow(context);
        boolean isStorageLow = isStorageLow(context);
        boolean isScreenOn = isScreenOn(context);
        if (isWifiConnected) {
            wifiValue = "value_positive";
        } else {
            wifiValue = "value_negative";
        }
        if (isBatteryCharging) {
            chargingValue = "value_positive";
        } else {
            chargingValue = "value_negative";
        }
        if (isBatteryLow) {
            batteryLowValue = "value_positive";
        } else {
            batteryLowValue = "value_negative";
        }
        if (isStorageLow) {
            storageLowValue = "value_positive";
        } else {
            storageLowValue = "value_negative";
        }
        if (isScreenOn) {
            screenOnValue = "value_positive";
        } else {
            screenOnValue = "value_negative";
        }
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("param_wifi", wifiValue);
        arrayMap.put("param_battery_charging", chargingValue);
        arrayMap.put("param_battery_low", batteryLowValue);
        arrayMap.put("param_storage_low", storageLowValue);
        arrayMap.put("param_screen_on", screenOnValue);
        return arrayMap;
    }

    private static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    private static boolean isBatteryCharging(Context context) {
        return SyncConditions.isCharging(context);
    }

    private static boolean isBatteryLow(Context context) {
        return SyncConditions.isBatteryLow(context);
    }

    private static boolean isStorageLow(Context context) {
        return SyncConditions.isLowStorage(context);
    }

    private static boolean isScreenOn(Context context) {
        return SyncConditions.isScreenOn2(context);
    }

    /**
     * Passes the whole ContentValues to ValuesStatEvent instead of building a param map by hand,
     * unlike the phone-state events.
     */
    private static StatEvent buildSingleSyncResultParams(ContentValues contentValues) {
        return new ValuesStatEvent(contentValues);
    }

    /**
     * The authority itself becomes the event key. The param is change_source joined to open or
     * close: change_source "user" with status true gives "user_open". A null change_source gives
     * "null_open", because StringBuilder appends null as text. status is required.
     */
    public static void reportSyncAutoSwitch(ContentValues contentValues) {
        String authority = contentValues.getAsString("authority");
        String changeSource = contentValues.getAsString("change_source");
        boolean enabled = contentValues.getAsBoolean("status").booleanValue();
        StringBuilder sb = new StringBuilder();
        sb.append(changeSource);
        sb.append("_");
        sb.append(enabled ? "open" : "close");
        String value = sb.toString();
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("param_open_sync_auto", value);
        miui.cloud.common.XLogger.debug("StatSyncStateHelper", "performSyncAutoSwitchOpenApiStat: authority=%s, value=%s", authority, value);
        StatReporter.recordEventWithParams("category_open_sync_auto", authority, arrayMap);
    }

    /**
     * Uses the same change_source_open/close value format as reportSyncAutoSwitch, but under a
     * fixed category and key, and it returns the uri untouched.
     */
    public static Uri reportMasterSyncSwitch(Uri uri, ContentValues contentValues) {
        boolean enabled = contentValues.getAsBoolean("status").booleanValue();
        String changeSource = contentValues.getAsString("change_source");
        StringBuilder sb = new StringBuilder();
        sb.append(changeSource);
        sb.append("_");
        sb.append(enabled ? "open" : "close");
        String value = sb.toString();
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("param_open_master_sync_auto", value);
        miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performMasterSyncSwitchOpenApiStat: " + value);
        StatReporter.recordEventWithParams("category_open_master_sync_auto", "key_open_master_sync_auto", arrayMap);
        return uri;
    }

    /**
     * Reads the master auto-sync setting live from ContentResolver when called, so the label
     * reflects the state at report time.
     */
    public static void reportDailyMasterSyncStatus() {
        StatReporter.recordEventWithLabel("master_sync", "daily_status", ContentResolver.getMasterSyncAutomatically() ? "value_positive" : "value_negative");
    }

    /**
     * The flag is true only when the account's strategy equals MI_SYNC_STRATEGY_OFFICIAL(); every
     * other strategy is recorded as off.
     */
    public static void reportRealTimeSyncStatus(Account account) {
        boolean switchOn;
        if (MiSyncPolicyResolver.getMiSyncStrategy(account) == MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL()) {
            switchOn = true;
        } else {
            switchOn = false;
        }
        StatReporter.recordStatEvent(new FlagStatEvent(switchOn));
        miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performRealTimeSyncStatusStat --- is switch on: " + switchOn);
    }

    /**
     * Loads the provider filters for the account before reading their authorities. It then records
     * one event per authority, with an empty category, the authority as key, and open or close as
     * label, taken from that authority's auto-sync setting.
     */
    public static void reportSyncItems(Context context, Account account) {
        app.sync.util.ProviderFilters providerFilters = new app.sync.util.ProviderFilters(context, account);
        providerFilters.load();
        for (String authority : providerFilters.getAuthorities()) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performSyncItemStat: " + authority + ": " + "open");
                StatReporter.recordEventWithLabel("", authority, "open");
            } else {
                miui.cloud.common.XLogger.logd("StatSyncStateHelper", "performSyncItemStat: " + authority + ": " + "close");
                StatReporter.recordEventWithLabel("", authority, "close");
            }
        }
    }

    /**
     * A null intent or an empty source falls back to "BrivaTorMainActivity". Example value:
     * "BrivaTorMainActivity -> contacts -> open".
     */
    public static void reportSyncItemClick(String authority, boolean enabled, Intent intent) {
        ArrayMap arrayMap = new ArrayMap();
        // A null intent gives an empty source and a missing extra gives null. The isEmpty check
        // below catches both.
        String source = intent != null ? intent.getStringExtra("stat_key_source") : "";
        if (TextUtils.isEmpty(source)) {
            source = "BrivaTorMainActivity";
        }
        arrayMap.put("param_sync_item", source + " -> " + authority + " -> " + (enabled ? "open" : "close"));
        StatReporter.recordEventWithParams("category_sync_item", "key_sync_item_click", arrayMap);
    }

    /**
     * The suffix is joined directly onto the authority with no separator.
     */
    public static void reportSyncItemClickFromSource(String suffix, String authority, boolean enabled, Intent intent) {
        // For example, suffix "_guide" with authority "contacts" reports the item as
        // "contacts_guide".
        reportSyncItemClick(authority + suffix, enabled, intent);
    }

    /**
     * Records a single label under category_provision rather than a param map, and it has no
     * intent source.
     */
    public static void reportProvisionEnableSync(boolean enabled) {
        StatReporter.recordEventWithLabel("category_provision", "enable_sync", enabled ? "value_positive" : "value_negative");
    }
}
