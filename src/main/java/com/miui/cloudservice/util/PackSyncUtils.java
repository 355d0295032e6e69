/*
 * Builds a report of the device's sync settings, applies the cloud status reply, and then shows or
 * clears quota and renewal notifications. getBrivaTorStatusInfo fetches a MiCloudStatusInfo and
 * wraps it with an error code in GetStatusResult. parseResultAndRefresh stores that reply's quota
 * string and VIP flag in the Xiaomi account's user data, rebuilds quota info from the stored
 * string, and broadcasts the warn level. packSyncSettingStatus gathers each authority's auto-sync
 * flag, optional find-device and cloud-backup status, a hashed device id and extra device info
 * into one JSONObject. Both of these entry points hold the shared LOCK, so a report build and a
 * refresh never interleave.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.model.AuthoritiesModel;
import com.miui.cloudservice.notification.BrivaTorNotificationHelper;
import com.miui.cloudservice.sync.data.AsyncTaskResult;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.data.SyncSettingState;
import miui.cloud.telephony.TelephonyManager;
import miui.cloud.util.SyncStateChangedHelper;
import miui.os.Build;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.exception.IllegalDeviceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackSyncUtils {
    /**
     * Result of one status fetch: the inherited error code plus the info, which stays null unless
     * the fetch returned normally.
     */
    public static class GetStatusResult extends AsyncTaskResult {
        public MiCloudStatusInfo mInfo;

       public GetStatusResult(int errorCode, MiCloudStatusInfo info) {
            super(errorCode);
            this.mInfo = info;
        }
    }

    /**
     * Monitor shared by packSyncSettingStatus and parseResultAndRefresh, so the account data they
     * read and write is handled by one thread at a time.
     */
    private static final Object LOCK = new Object();

    /**
     * Maps the outcome to a code: 0 on success, 2 for RetriableException, 1 for
     * AuthenticationException, and the initial 3 for UnretriableException. No other exception is
     * caught here. The locale sent is the default Locale's string form, such as "en_US".
     */
    public static GetStatusResult getBrivaTorStatusInfo(String buildVersion, JSONObject param) {
        int retCode = 3;
        MiCloudStatusInfo info = null;
        try {
            info = CloudInfoUtils.getBrivaTorStatusInfo(buildVersion,
                    param, Locale.getDefault().toString());
            retCode = 0;
        } catch (RetriableException e) {
            retCode = 2;
        } catch (AuthenticationException e) {
            retCode = 1;
        } catch (UnretriableException e) {
        }

        // Logged for every caught or successful outcome, including success, where the code is 0.
        XLogger.debug("PackSyncUtils", "getBrivaTorStatusInfo exception type = %s", retCode);
        GetStatusResult result = new GetStatusResult(retCode, info);
        return result;
    }

    /**
     * Entry point for building the report; all of the work runs while holding LOCK.
     */
    public static JSONObject packSyncSettingStatus(final String buildVersion, Context context) {
        synchronized(LOCK) {
            return packSyncSettingStatusLocked(context);
        }
    }

    /**
     * Returns null when there is no Xiaomi account or any JSON step fails. Otherwise returns
     * lstBrivatorServiceStatus, imeiHash and extraInfo.
     */
    private static JSONObject packSyncSettingStatusLocked(Context context) {
        JSONObject result = null;
        // Snapshot of recorded sync-setting changes, keyed by authority or service name; the
        // source of each entry becomes the optional "reason" field.
        HashMap<String, SyncSettingState> hashMap = SyncStateChangedHelper.getCurrentSyncSettingState(context);
        JSONArray syncArray = new JSONArray();
        result = new JSONObject();

        // No account means no report, so callers get null, the same as when a JSON step fails.
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (null == account) {
            return null;
        }

        boolean anySync = false;

        // Starts from every authority of the account, passes the one SMS provider authority to
        // filter, and then turns what remains into the list of names that each become one entry.
        AuthoritiesModel authoritiesModel = new AuthoritiesModel(context, account);
        authoritiesModel.getAllAuthorities();
        authoritiesModel.filter(new String[] {
            "com.xiaomi.mms.providers.SmsProvider"
        });

        List<String> authorities = authoritiesModel.toList();
        try {
            // Each entry has the form {"name": tag, "status": true or false, "reason": source},
            // with reason present only when a change is recorded for that tag. On a new
            // JSONObject, accumulate acts like put.
            for (String tag : authorities) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("name", tag);
                // anySync records whether at least one authority syncs automatically, and it
                // decides later whether the device id is read at all.
                if (ContentResolver.getSyncAutomatically(account, tag)) {
                    jsonObject.accumulate("status", true);
                    anySync = true;
                } else {
                    jsonObject.accumulate("status", false);
                }

                if (hashMap.containsKey(tag)) {
                    jsonObject.accumulate("reason", hashMap.get(tag).source);
                }
                syncArray.put(jsonObject);
            }

            // Two extra entries, find-device and cloud backup, are added only on MIUI UI. Their
            // status comes from the find-device provider and the backup setting rather than from
            // ContentResolver, and neither of them sets anySync.
            if (CloudHelper.isMiuiUi()) {
                JSONObject jsonObjectForFindPhone = new JSONObject();
                jsonObjectForFindPhone.accumulate("name", "brivator_find_device");
                if (hashMap.containsKey("brivator_find_device")) {
                    jsonObjectForFindPhone.accumulate("reason", hashMap.get("brivator_find_device").source);
                }
                jsonObjectForFindPhone.accumulate("status",
                        FindDeviceStatusManagerProvider.isOpen(context.getApplicationContext()));
                syncArray.put(jsonObjectForFindPhone);

                JSONObject jsonObjectForCloudBackup = new JSONObject();
                boolean isCloudBackupEnabled = CloudBackupUtils.isBackupStatusOpen(context, account);
                jsonObjectForCloudBackup.accumulate("name", "brivator_cloud_backup");
                if (hashMap.containsKey("brivator_cloud_backup")) {
                    jsonObjectForCloudBackup.accumulate("reason", hashMap.get("brivator_cloud_backup").source);
                }
                jsonObjectForCloudBackup.accumulate("status",isCloudBackupEnabled);
                syncArray.put(jsonObjectForCloudBackup);
            }

            result.put("lstBrivatorServiceStatus", syncArray);

            // imeiHash stays the empty string when no authority syncs or when the device id cannot
            // be read; the blocking read waits up to 30000 ms.
            String imeiMd5Encoded = "";
            if (anySync) {
                try {
                    String imei = CloudTelephonyManager.blockingGetDeviceId(context, 30000L);
                    imeiMd5Encoded = CloudHelper.md5(imei);
                } catch (IllegalDeviceException e) {
                    XLogger.error("PackSyncUtils", "Exception when get device id %s", e);
                }
            }
            result.put("imeiHash", imeiMd5Encoded);
            // extraInfo cannot make the report fail, because getExtraInfoJson catches its own
            // errors.
            result.put("extraInfo", getExtraInfoJson());
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns allDeviceIds and storageInfo. An exception at any step keeps whatever keys were
     * already put, so the result can be an empty object.
     */
    private static JSONObject getExtraInfoJson() {
        JSONObject ret = new JSONObject();
        try {
            List<String> deviceList = TelephonyManager.getDefault().getDeviceIdList();
            ret.put("allDeviceIds", getDeviceListHashStr(deviceList));
            ret.put("storageInfo", getStorageInfo());
        } catch (Exception e) {
            XLogger.error("PackSyncUtils", "Exception while getting device list %s", e);
        }
        return ret;
    }

    /**
     * Joins the MD5 hashes of non-empty ids with commas. copied counts only the ids that are kept,
     * so skipped blanks add no extra separators: for example ["a", "", "b"] gives "md5(a),md5(b)".
     * An empty or all-blank list gives "".
     */
    private static String getDeviceListHashStr(List<String> deviceList) {
        StringBuilder sb = new StringBuilder();
        int copied = 0;
        for (String deviceId: deviceList) {
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }
            copied ++;
            String md5 = CloudHelper.md5(deviceId);
            if (copied > 1) {
                sb.append(",");
            }
            sb.append(md5);
        }
        return sb.toString();
    }

    /**
     * Returns an empty object when external storage is not mounted. availableSize is available
     * blocks times block size, so both sizes are in bytes.
     */
    private static JSONObject getStorageInfo() {
        JSONObject storageInfo = new JSONObject();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            XLogger.debug("PackSyncUtils","mounted");
            File sdcardPath = Environment.getExternalStorageDirectory();
            StatFs statFs =
                    new StatFs(sdcardPath.getPath());// 获取SD卡对应的存储目录
            try {
                storageInfo.put("totalSize", statFs.getTotalBytes());
                storageInfo.put("availableSize", statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
            } catch (JSONException e) {
                XLogger.error("PackSyncUtils", "create storage info failed %s", e);
            }
        }
        return storageInfo;
    }

    /**
     * Picks one of two reminders for a yearly package that has not yet expired, and returns true
     * when a notice was requested so that the caller records the time. Times are epoch
     * milliseconds: 604800000 ms is 7 days and 259200000 ms is 3 days. Example with expiry E: at
     * E-2 days the first window has closed, and if the last notice was at E-5 days, the 3-day
     * title is used because that notice predates E-3 days.
     */
    private static boolean renewalNotificationIfNeeded(Context context, long lastNotificationTime,
            long currentTime, long yearlyPackageExpireTime) {
        if (yearlyPackageExpireTime <= currentTime) { // already expired
            return false;
        }
        long warnWhen7DaysBeforeExpired = yearlyPackageExpireTime - 604800000L;
        // The first window is [E-7 days, E-3 days). Each window fires at most once, because the
        // last notice must predate the window's start.
        if (warnWhen7DaysBeforeExpired <= currentTime && currentTime < yearlyPackageExpireTime - 259200000L
                && lastNotificationTime < warnWhen7DaysBeforeExpired) {
            notifyExpireSoonByAutoRenewal(context, R.string.brivator_storage_expires_soon_title);
        } else {
            long warnWhen3DaysBeforeExpired = yearlyPackageExpireTime - 259200000L;
            if (warnWhen3DaysBeforeExpired <= currentTime && lastNotificationTime < warnWhen3DaysBeforeExpired) {
                notifyExpireSoonByAutoRenewal(context, R.string.brivator_storage_expires_very_soon_title);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * An autoRenew of 0 picks the auto-renewal summary and 1 picks the manual one; any other value
     * sends nothing. Request, server and cipher exceptions are only logged.
     */
    private static void notifyExpireSoonByAutoRenewal(Context context, int contentTitleId) {
        try {
            int autoRenew = SpaceUpgradeHelper.getAutoRenew();
            switch (autoRenew) {
            case 0:
                sendRenewalNotification(context, contentTitleId,
                        R.string.brivator_storage_expires_auto_renewal_sum);
                break;
            case 1:
                sendRenewalNotification(context, contentTitleId,
                        R.string.brivator_storage_expires_manually_renewal_sum);
                break;
            }
        } catch (InvalidResponseException | CloudServerException
                | IllegalBlockSizeException | BadPaddingException
                | IOException e) {
            XLogger.error("PackSyncUtils", "exception in notifyExpireSoonByAutoRenewal %s", e);
        }
    }

    private static void sendRenewalNotification(Context context, int contentTitleId, int contentTextId) {
        // The notice is shown only on non-international builds when UiUtils reports VIP
        // availability. renewalNotificationIfNeeded returns true either way.
        if (!Build.IS_INTERNATIONAL_BUILD && UiUtils.getVipAvailability(context)) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_content_title_id", contentTitleId);
            bundle.putInt("extra_content_text_id", contentTextId);
            BrivaTorNotificationHelper.showNotification(context, "BrivaTorMemberRenewalNotification",
                    bundle);
        }
    }



    /**
     * Applies a fetched status while holding LOCK, so it cannot run at the same time as
     * packSyncSettingStatus.
     */
    public static void parseResultAndRefresh(Context context, String buildVersion, GetStatusResult result) {
        synchronized(LOCK) {
            parseResultAndRefreshLocked(context, buildVersion, result);
        }
    }

    private static void parseResultAndRefreshLocked(Context context, String buildVersion, GetStatusResult result) {
        boolean doUpdate = false;

        // Without a Xiaomi account nothing is stored and nothing is broadcast.
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (null == account) {
            // invalid accout, return
            return;
        }

        AccountManager accountManager = AccountManager.get(context);
        // A successful result overwrites the stored quota string and VIP flag and clears the sync
        // change log. A failed or empty result keeps the earlier stored values, which are still
        // read and broadcast below.
        if (result != null && result.mInfo != null && !result.hasException()) {
            MiCloudStatusInfo info = result.mInfo;
            try {
                // A JSON failure here skips only the quota write; the VIP flag and the log
                // clearing still happen.
                String quotaString = info.parseToQuotaInfo();
                accountManager.setUserData(account, "extra_brivator_status_info_quota", quotaString);
            } catch (JSONException e) {
                XLogger.error("PackSyncUtils", "catch JSONException in parseResult() %s", e);
            }
            // account authencator info, include vip info
            String vipAvailable = Boolean.toString(info.isVIPAvailable());
            accountManager.setUserData(account, "extra_brivator_vip_availiable", vipAvailable);
            // Quota and renewal notifications are considered only when this reply carried quota
            // info.
            doUpdate = info.getQuotaInfo() != null;
            //clear all sync changed logs
            SyncStateChangedHelper.clearAllSyncChangedLog(context);
        }

        // Quota is read back from the account's user data, so the broadcast reflects the last
        // successful reply even when this one failed.
        MiCloudStatusInfo info = new MiCloudStatusInfo(buildVersion);
        info.parseQuotaString(accountManager.getUserData(account, "extra_brivator_status_info_quota"));

        MiCloudStatusInfo.QuotaInfo quotaInfo = info.getQuotaInfo();
        if (doUpdate) {
            notifyQuotaNotificationIfNeeded(context, buildVersion, quotaInfo);
        }
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
        // The broadcast is always sent; the warn extra is added only when stored quota info
        // exists.
        if (quotaInfo != null) {
            intent.putExtra("extra_brivator_status_info_warn", quotaInfo.getWarn());
        }
        context.sendBroadcast(intent);
    }

    /**
     * The last-shown times are read from prefs with userid, which parseResultAndRefreshLocked
     * supplies as buildVersion. Every change goes into one batch that is saved once at the end,
     * together with userid under the prefs' index key.
     */
    private static void notifyQuotaNotificationIfNeeded(Context context, String userid,
            MiCloudStatusInfo.QuotaInfo quotaInfo) {
        if (quotaInfo == null) {
            return;
        }

        PrivateSharedPrefsWithIndex prefs = new PrivateSharedPrefsWithIndex(context,
                "pack_sync_util_account_related", "pref_user_id");
        PrivateSharedPrefsWithIndex.SharedPrefsValues batch = prefs.editBatchedSharedPrefsValues();
        long currentTime = System.currentTimeMillis();
        long lastRenewalNotificationTime = prefs.compareIndexValueAndGetLong(
                userid, "pref_last_renewal_notification_time", 0L);
        String warn = quotaInfo.getWarn();
        // Warn values other than low_percent, full and none change no quota prefs, but the renewal
        // check below still runs.
        switch (warn) {
        case "low_percent": {
            long lastLowTime = prefs.compareIndexValueAndGetLong(
                    userid, "pref_low_last_time", 0L);
            // The low time is updated only when a notice is sent, so the weekly spacing counts
            // from the last notice actually shown.
            if (sendQuotaLowNotificationIfNeeded(context, lastLowTime, currentTime)) {
                batch.put("pref_low_last_time", currentTime);
            }
            break;
        }

        case "full": {
            long lastFullTime = prefs.compareIndexValueAndGetLong(
                    userid, "pref_full_last_time", 0L);
            // Puts the stored full time back first, then replaces it with currentTime if a notice
            // is sent.
            batch.put("pref_full_last_time", lastFullTime);

            if (sendQuotaFullNotificationIfNeeded(context, lastFullTime, currentTime)) {
                batch.put("pref_full_last_time", currentTime);
            }
            break;
        }

        case "none": {
            // With no warning, the quota notification is cancelled and both times are removed. A
            // later low or full warning then fires at once, because a missing time reads as 0.
            cancelQuotaWarningNotifiaction(context);
            batch.remove("pref_low_last_time");
            batch.remove("pref_full_last_time");
            break;
        }
        }
        if (renewalNotificationIfNeeded(context, lastRenewalNotificationTime, currentTime,
                quotaInfo.getYearlyPackageExpireTime())) {
            batch.put("pref_last_renewal_notification_time", currentTime);
        }
        batch.put(prefs.getIndexKey(), userid);
        batch.clearFirstIfIndexValueMismatchAndSaveAllAtOnce();
    }

    /**
     * Fires when no time is stored (0) or when more than 604800000 ms (7 days) have passed. For
     * example, a notice on day 0 can fire again only after day 7.
     */
    private static boolean sendQuotaLowNotificationIfNeeded(Context context, long lastLowTime,
            long currentTime) {
        // never warn or 1 week ago
        if (lastLowTime == 0 || currentTime - lastLowTime > 604800000L) {
            sendQuotaWarningNotification(context, R.string.brivator_warn_low_title,
                    R.string.brivator_warn_low_sum);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Fires when more than 172800000 ms (2 days) have passed. A stored 0 makes the gap the whole
     * current time, so a first full warning always fires.
     */
    private static boolean sendQuotaFullNotificationIfNeeded(Context context, long lastFullTime,
            long currentTime) {
        // last warning is more than 2 days ago
        if (currentTime - lastFullTime > 172800000L) {
            sendQuotaWarningNotification(context, R.string.brivator_warn_full_title,
                    R.string.brivator_warn_full_sum);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Cancels under the same tag that sendQuotaWarningNotification uses, so low and full warnings
     * share one notification.
     */
    private static void cancelQuotaWarningNotifiaction(Context context) {
        BrivaTorNotificationHelper.cancelNotification(context,
                "BrivaTorQuotaWarningNotification");
    }

    /**
     * The helper receives title and text resource ids in the Bundle rather than strings, under the
     * quota warning tag.
     */
    private static void sendQuotaWarningNotification(Context context, int contentTitleId,
            int contentTextId) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_content_title_id", contentTitleId);
        bundle.putInt("extra_content_text_id", contentTextId);
        BrivaTorNotificationHelper.showNotification(context,
                "BrivaTorQuotaWarningNotification", bundle);
    }
}
