/*
 * Reads, reports and stores cloud sync status. getBrivaTorStatusInfo turns a response into a
 * SyncStatusResult that holds a numeric failure code. getSyncStatusJson builds a report with each
 * provider's automatic-sync flag and change reason, two extra service entries when
 * CloudHelper.isMiuiUi() is true, a hashed device id, and storage and device-id extras.
 * saveStatusInfo stores the quota and VIP data from a result as account user data, then reads the
 * stored quota back to show a warning and send a change broadcast. Building and saving both hold
 * one shared lock, so they never run at the same time.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.miui.cloudservice.notification.QuotaWarningHelper;
import com.miui.cloudservice.sync.flag.FlagState;

import app.sync.util.ProviderFilters;
import app.telephony.DeviceIdProvider;
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.data.SyncSettingState;
import miui.cloud.telephony.TelephonyManager;
import miui.cloud.util.SyncStateChangedHelper;
import miui.telephony.exception.IllegalDeviceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncStatusReporter {
    /**
     * Shared by getSyncStatusJson and saveStatusInfo, so a report is never built while status info
     * is being written, and two saves never overlap.
     */
    private static final Object lock = new Object();

    /**
     * Maps the outcome to a code: 0 for success, 1 for an authentication failure, 2 for a
     * retriable failure and 3 for an unretriable one. For every failure code statusInfo stays
     * null. Any other exception propagates to the caller. The default locale string is passed as
     * the third argument.
     */
    public static SyncStatusResult getBrivaTorStatusInfo(String responseData, JSONObject extraInfo) {
        int exceptionType;
        MiCloudStatusInfo statusInfo = null;
        try {
            statusInfo = CloudInfoUtils.getBrivaTorStatusInfo(responseData, extraInfo, Locale.getDefault().toString());
            exceptionType = 0;
        } catch (RetriableException e) {
            exceptionType = 2;
        } catch (AuthenticationException e) {
            exceptionType = 1;
        } catch (UnretriableException e) {
            exceptionType = 3;
        }
        XLogger.debug("PackSyncUtils", "getBrivaTorStatusInfo exception type = %s", exceptionType);
        return new SyncStatusResult(exceptionType, statusInfo);
    }

    /**
     * Returns an empty object when external storage is not mounted. Available bytes are the
     * available block count times the block size, so 1000 blocks of 4096 bytes give 4096000. A
     * JSONException is logged, and any key already put stays in the object.
     */
    private static JSONObject buildStorageInfo() {
        JSONObject ret = new JSONObject();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            XLogger.debug("PackSyncUtils", "mounted");
            File f = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(f.getPath());
            try {
                ret.put("totalSize", sf.getTotalBytes());
                ret.put("availableSize", sf.getAvailableBlocksLong() * sf.getBlockSizeLong());
            } catch (JSONException e) {
                XLogger.error("PackSyncUtils", "create storage info failed %s", e);
            }
        }
        return ret;
    }


    /**
     * As built by getBrivaTorStatusInfo, statusInfo is null whenever the code passed to FlagState
     * is nonzero.
     */
    public static class SyncStatusResult extends FlagState {
        public MiCloudStatusInfo statusInfo;

        public SyncStatusResult(int exceptionType, MiCloudStatusInfo statusInfo) {
            super(exceptionType);
            this.statusInfo = statusInfo;
        }
    }

    /**
     * Holds the shared lock for the whole build and can return null, just as buildSyncStatusJson
     * can.
     */
    public static JSONObject getSyncStatusJson(String tag, Context context) {
        synchronized (lock) {
            return buildSyncStatusJson(context);
        }
    }

    /***
     * Builds the JSON object containing the current synchronization status for the Xiaomi account.
     *
     * For each provider authority it records the automatic sync status and the reason of the last
     * setting change, then optionally the "Find My Device" and cloud backup status, and finally
     * the IMEI hash and extra device information.
     *
     * @param context The context used to access system services and retrieve sync settings.
     * @return The JSON object, or null if there is no Xiaomi account or the JSON could not be built.
     */
    private static JSONObject buildSyncStatusJson(Context context) {
        // Snapshot of the last recorded setting change for each key. It is used only to add a
        // reason field where a key is present.
        HashMap<String, SyncSettingState> settingStates = SyncStateChangedHelper.getCurrentSyncSettingState(context);

        JSONArray services = new JSONArray();
        JSONObject item;
        JSONObject object = new JSONObject();
        String imeiHash = "";
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            return null;
        }
        ProviderFilters providerFilters = new ProviderFilters(context, xiaomiAccount);
        providerFilters.load();
        // The SMS provider is left out of the report even when the filters list it.
        providerFilters.exclude(new String[]{"com.xiaomi.mms.providers.SmsProvider"});
        List<String> authorities = providerFilters.getProviders();
        try {
            // Set when any listed provider syncs automatically. The device id is hashed only in
            // that case, so when every provider is off imeiHash stays empty.
            boolean hasOpenedSync = false;
            for (String authority : authorities) {
                item = new JSONObject();
                // Each key is added only once to a fresh object, so accumulate here behaves like
                // put.
                item.accumulate("name", authority);
                if (ContentResolver.getSyncAutomatically(xiaomiAccount, authority)) {
                    item.accumulate("status", true);
                    hasOpenedSync = true;
                } else {
                    item.accumulate("status", false);
                }

                // An authority with no recorded change gets no reason key at all.
                if (settingStates.containsKey(authority)) {
                    item.accumulate("reason", settingStates.get(authority).source);
                }

                services.put(item);
            }

            // These two entries never change hasOpenedSync, so on their own they do not cause the
            // device id to be hashed.
            if (CloudHelper.isMiuiUi()) {
                item = new JSONObject();
                item.accumulate("name", "brivator_find_device");
                if (settingStates.containsKey("brivator_find_device")) {
                    item.accumulate("reason",
                            settingStates.get("brivator_find_device").source);
                }
                boolean findDeviceStatus = FindDeviceStatusManagerProvider
                        .isOpen(context.getApplicationContext());
                item.accumulate("status", findDeviceStatus);
                services.put(item);

                item = new JSONObject();
                boolean enabled = AccountStatusChecker.isCloudBackupOpen(context,
                        xiaomiAccount);
                item.accumulate("name", "brivator_cloud_backup");
                if (settingStates.containsKey("brivator_cloud_backup")) {
                    item.accumulate("reason",
                            settingStates.get("brivator_cloud_backup").source);
                }
                item.accumulate("status", enabled);
                services.put(item);
            }

            object.put("lstBrivatorServiceStatus", services);
            if (hasOpenedSync) {
                try {
                    imeiHash = CloudHelper.md5(DeviceIdProvider.getDeviceId(context, 30000L));
                } catch (IllegalDeviceException e) {
                    XLogger.error("PackSyncUtils", "Exception when get device id %s", e);
                }
            }
            object.put("imeiHash", imeiHash);
            // buildExtraInfo catches its own failures, so this key is always present, though
            // possibly only partly filled.
            object.put("extraInfo", buildExtraInfo());
        } catch (JSONException e) {
            // A JSONException anywhere above throws away the partial report, and the caller
            // receives null.
            object = null;
        }
        return object;
    }

    /**
     * Called only under the lock, through saveStatusInfo. New data is stored only when result and
     * its status info are present and result.isSet() is false. The warning and the broadcast
     * happen on every call that finds an account.
     */
    private static void applyStatusInfo(Context context, String tag, SyncStatusResult result){
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            return;
        }
        AccountManager am = AccountManager.get(context);

        if (result != null && result.statusInfo != null && !result.isSet()) {
            MiCloudStatusInfo statusInfo = result.statusInfo;
            try {
                // A JSONException from parseToQuotaInfo skips only the quota write. The VIP flag
                // is still stored and the change log is still cleared.
                am.setUserData(xiaomiAccount, "extra_brivator_status_info_quota",
                        statusInfo.parseToQuotaInfo());
            } catch (JSONException e) {
                XLogger.error("PackSyncUtils", "catch JSONException in parseResult() %s", e);
            }

            am.setUserData(xiaomiAccount, "extra_brivator_vip_availiable",
                    Boolean.toString(statusInfo.isVIPAvailable()));
            // After this, later reports carry no reason entries for changes made before this save.
            SyncStateChangedHelper.clearAllSyncChangedLog(context);
        }

        // The quota is read back from account user data rather than from result, so a call that
        // stores nothing still shows the last stored quota.
        MiCloudStatusInfo info = new MiCloudStatusInfo(tag);
        info.parseQuotaString(am.getUserData(xiaomiAccount,
                "extra_brivator_status_info_quota"));

        MiCloudStatusInfo.QuotaInfo spaceInfo = info.getQuotaInfo();
        // Without quota info no warning is shown, and the broadcast goes out without the warn
        // extra.
        if (info.getQuotaInfo() != null) {
            QuotaWarningHelper.showQuotaWarning(context, spaceInfo.getWarn());
        }
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
        if (spaceInfo != null) {
            intent.putExtra("extra_brivator_status_info_warn", spaceInfo.getWarn());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Catches every exception, so a failure leaves out the keys not yet put. allDeviceIds is put
     * before storageInfo, so a failure while building storage info still keeps the ids.
     */
    private static JSONObject buildExtraInfo() {
        JSONObject extraInfo = new JSONObject();
        try {
            String deviceIdsString = joinDeviceIds(TelephonyManager.getDefault().getDeviceIdList());
            extraInfo.put("allDeviceIds", deviceIdsString);
            extraInfo.put("storageInfo", buildStorageInfo());
        } catch (Exception e) {
            XLogger.error("PackSyncUtils", "Exception while getting device list %s", e);
        }
        return extraInfo;
    }

    /**
     * Joins MD5 hashes of non-empty IDs with commas; a comma goes before every appended ID but the
     * first, so a skipped empty ID leaves no stray comma.
     */
    private static String joinDeviceIds(List<String> deviceIds) {
        StringBuilder deviceIdsBuilder = new StringBuilder();
        int index = 0;
        for (String deviceId : deviceIds) {
            // Null or empty ids are skipped and not counted. For example, the list [a, "", b]
            // gives md5(a),md5(b).
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }
            if (index > 0) {
                deviceIdsBuilder.append(",");
            }
            deviceIdsBuilder.append(CloudHelper.md5(deviceId));
            index++;
        }
        return deviceIdsBuilder.toString();
    }

    /**
     * 这里只处理了account为空的情况，未处理account userdata为空的情况。
     */
    public static void saveStatusInfo(Context context, String tag, SyncStatusResult result) {
        // Holds the same lock as getSyncStatusJson, so a report never reads a half-written status.
        synchronized (lock) {
            applyStatusInfo(context, tag, result);
        }
    }
}
