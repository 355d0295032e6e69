/*
 * Keeps a background service that, on alarms, network or account changes and explicit requests,
 * uploads device sync settings to the cloud, then stores the returned quota and member info and
 * raises quota and renewal notifications. onStartCommand runs on the main thread and turns each
 * intent into alarm scheduling or into messages 513 (status query), 514 (member query) and 515
 * (stop request) on a private HandlerThread. QueryHandler then builds the upload JSON, calls the
 * SDK, writes results to account user data and preferences, and broadcasts a change intent.
 * Because 515 is queued after the query messages on the same looper, the stop request runs only
 * after earlier queued queries finish. A repeating AlarmManager alarm feeds back into the service,
 * so the daily cycle keeps going after the service stops.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.notification.QuotaWarningHelper;
import com.miui.cloudservice.state.userinfo.MemberStatusPrefs;
import com.miui.cloudservice.sync.result.SyncResultBase;
import com.miui.cloudservice.util.FreeQuotaStatus;
import com.miui.cloudservice.util.SpaceUpgradeHelper;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.util.PrefUtils;
import com.miui.cloudservice.util.FindDeviceUtils;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.micloudsdk.CommonSdk;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.log.MyLog;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;
import miui.cloud.sync.data.SyncSettingState;
import miui.os.Build;
import miui.telephony.CloudTelephonyManager;
import miui.cloud.telephony.TelephonyManager;
import miui.telephony.exception.IllegalDeviceException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that reports BrivaTor sync and device status to the server, caches quota and
 * member info on the Xiaomi account, and raises quota and renewal notifications. Network work runs
 * on a private HandlerThread; start and stop bookkeeping goes through the main looper.
 */
public class BrivaTorStatusService extends Service {
    /**
     * JSON keys of the upload built in buildSyncStatusJson: a list of per-item entries with name,
     * status and optional reason, plus the device id hash and an extra-info object.
     */
    private static String STATUS_LIST_KEY = "lstBrivatorServiceStatus";
    private static String NAME_KEY = "name";
    private static String STATUS_KEY = "status";
    private static String IMEI_HASH_KEY = "imeiHash";
    private static String REASON_KEY = "reason";
    private static String EXTRA_INFO_KEY = "extraInfo";

    /**
     * Runs every network and upload step off the main thread; created in onCreate on queryThread's
     * looper, so messages sent to it run one at a time in order.
     */
    private QueryHandler queryHandler;
    private HandlerThread queryThread;
    /**
     * Bound to the main looper so stopSelfResult is called from the main thread, after the query
     * thread has drained its earlier messages.
     */
    private Handler mainHandler;
    private Context mContext;

    /**
     * In-memory throttle for non-forced info queries; it lives on the instance, so it resets to 0
     * each time the service is recreated. It is separate from the "pref_query_last_time"
     * preference used by the alarm logic.
     */
    private long lastQueryTime = 0L;

    /**
     * Serial worker for the service: every query, its result handling and the stop request run
     * here in the order they were queued.
     */
    private class QueryHandler extends Handler {
        // True while the status result being applied came from a query that sent sync status data.
        private boolean statusDataSent;

        public QueryHandler(Looper looper) {
            super(looper);
        }

        /**
         * For 513, arg1 is the "with status" flag and obj the account name; for 514, obj is the
         * account name; for 515, arg1 is the start id to stop.
         */
        public void handleMessage(Message message) {
            String userId;
            switch (message.what) {
                case 513:
                    userId = (String) message.obj;
                    // Null unless arg1 is 1 (or the JSON build fails), in which case the query
                    // goes out without status data.
                    JSONObject statusJson = buildSyncStatusJson(userId, message.arg1);
                    statusDataSent = statusJson != null;
                    applyStatusInfo(userId, BrivaTorStatusService.this.fetchBrivaTorStatus(userId, statusJson));
                    // Runs after every status query, whether or not it succeeded; its own monthly
                    // check decides whether a network call is made.
                    maybeQueryFreeQuota(userId);
                    break;
                case 514:
                    userId = (String) message.obj;
                    BrivaTorStatusService.this.fetchMemberStatus(userId);
                    break;
                case 515:
                    // Runs only after all 513/514 messages queued before it have been handled,
                    // because they share this looper.
                    BrivaTorStatusService.this.stopSelfLater(message.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }

        /**
         * With no account nothing happens, not even the broadcast. On failure it schedules a retry
         * in one hour (3,600,000 ms) and rebuilds status from the cached quota string, so the
         * broadcast still carries the last known warn level. On success it caches the new quota
         * string and the VIP flag, applies warning and renewal notices, and clears uploaded data.
         */
        private void applyStatusInfo(String userId, StatusResult statusResult) {
            Account account = ExtraAccountManager.getXiaomiAccount(mContext);
            if (account != null) {
                AccountManager accountManager = AccountManager.get(mContext);
                MiCloudStatusInfo statusInfo;
                // hasError() comes from SyncResultBase. A nonzero exception type set in
                // fetchBrivaTorStatus takes the failure path even when statusInfo is not null.
                if (statusResult == null || statusResult.statusInfo == null || statusResult.hasError()) {
                    Log.d("BrivaTorStatusService", "upload failed, set alarm an hour later");
                    BrivaTorStatusService.this.startAlarm(System.currentTimeMillis() + 3600000);
                    // Built only from the cached quota string, so warning and renewal notices are
                    // not re-evaluated on the failure path.
                    statusInfo = new MiCloudStatusInfo(userId);
                    statusInfo.parseQuotaString(accountManager.getUserData(account,
                            "extra_brivator_status_info_quota"));
                } else {
                    statusInfo = statusResult.statusInfo;
                    try {
                        accountManager.setUserData(account, "extra_brivator_status_info_quota",
                                statusInfo.parseToQuotaInfo());
                    } catch (Exception e) {
                        Log.e("BrivaTorStatusService", "catch Exception in parseResult()", e);
                    }
                    // Stored as "true" or "false" text because account user data holds strings
                    // only.
                    accountManager.setUserData(account, "extra_brivator_vip_availiable",
                            Boolean.toString(statusInfo.isVIPAvailable()));
                    if (statusInfo.getQuotaInfo() != null) {
                        handleWarnLevel(statusInfo.getQuotaInfo().getWarn());
                        scheduleRenewalNotice(userId, statusInfo.getQuotaInfo().getYearlyPackageExpireTime());
                    }
                    // The change log and saved charging periods are cleared only after a
                    // successful upload that carried them, so they are resent otherwise.
                    if (statusDataSent) {
                        CloudSyncUtils.clearAllSyncChangedLog(BrivaTorStatusService.this.mContext);
                        PrefUtils.remove(BrivaTorStatusService.this.mContext, "chargingPeriod");
                    }
                }
                // Sent on both paths, so listeners hear of every completed query, failed or not;
                // the warn extra is absent when there is no quota info.
                Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
                if (statusInfo.getQuotaInfo() != null) {
                    intent.putExtra("extra_brivator_status_info_warn", statusInfo.getQuotaInfo().getWarn());
                }
                BrivaTorStatusService.this.mContext.sendBroadcast(intent);
            }
        }

        /**
         * Two windows before expiry: 7 to 3 days (604,800,000 and 259,200,000 ms) shows the
         * "expires soon" notice, under 3 days shows "very soon". Each shows at most once, because
         * the saved notify time must be older than the window's start. Example: expiry in 5 days
         * with no earlier notice gives the "soon" notice; at 2 days left the saved time (expiry
         * minus 5 days) is older than expiry minus 3 days, so "very soon" shows once more.
         */
        private void scheduleRenewalNotice(String userId, long expireTime) {
            long currentTime = System.currentTimeMillis();
            if (expireTime <= currentTime) {    // expired
                return;
            }
            long lastRenewalNotifyTime = PrefUtils.getLong(BrivaTorStatusService.this.mContext,
                    "pref_last_renewal_notification_time", 0L);
            // A saved time of 0 passes both "has not notify yet" checks, so the first time in a
            // window always notifies.
            if (expireTime - 604800000L <= currentTime // expired soon
                    && currentTime < expireTime - 259200000L // not expired very soon
                    && lastRenewalNotifyTime < expireTime - 604800000L) { // has not notify yet
                notifyExpireSoon(userId, currentTime, R.string.brivator_storage_expires_soon_title);
            } else if (expireTime - 259200000L <= currentTime // expired very soon
                    && lastRenewalNotifyTime < expireTime - 259200000L) { // has not notify yet
                notifyExpireSoon(userId, currentTime, R.string.brivator_storage_expires_very_soon_title);
            }
        }

        /**
         * The renewal type picks the summary text. Any value other than 0 or 1 returns before the
         * time is saved, so the next status result checks again. Any listed exception from the
         * lookup also skips the save.
         */
        private void notifyExpireSoon(String userId, long time, int noticeTitleID) {
            try {
                // Makes a network request, so this runs on the query thread; its checked
                // exceptions are the ones caught below.
                int renewalType = SpaceUpgradeHelper.getAutoRenew();
                switch (renewalType) {
                    case 0:
                        BrivaTorStatusService.this.showRenewalNotification(BrivaTorStatusService.this.mContext,
                                noticeTitleID, R.string.brivator_storage_expires_auto_renewal_sum);
                        break;
                    case 1:
                        BrivaTorStatusService.this.showRenewalNotification(BrivaTorStatusService.this.mContext,
                                noticeTitleID, R.string.brivator_storage_expires_manually_renewal_sum);
                        break;
                    default:
                        return;
                }
                // Saved even when showRenewalNotification shows nothing because of its build and
                // VIP checks, which still uses up this window.
                PrefUtils.saveLong(BrivaTorStatusService.this.mContext,
                        "pref_last_renewal_notification_time", time);
            } catch (UnsupportedEncodingException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (IllegalBlockSizeException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (BadPaddingException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (ClientProtocolException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (IOException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (CloudServerException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            } catch (InvalidResponseException e) {
                MyLog.e("BrivaTorStatusService", "exception in notifyExpireSoonByAutoRenewal", e);
            }
        }

        /**
         * Warn levels are exclusive: moving to one level resets the other level's timestamp, so
         * returning to a level later can notify right away. "low_percent" shows at most once per 7
         * days. "full" shows at most once per 2 days (172,800,000 ms). "none" clears both
         * timestamps and cancels the quota notification. Other values change nothing.
         */
        private void handleWarnLevel(String warn) {
            if ("low_percent".equals(warn)) {
                PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_full_last_time", 0L);
                long time = System.currentTimeMillis();
                long lastQuotaWarnLowTime = PrefUtils.getLong(BrivaTorStatusService.this.mContext, "pref_low_last_time", 0L);
                if (lastQuotaWarnLowTime == 0
                        || time - lastQuotaWarnLowTime > 604800000L) {
                    PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_low_last_time", time);
                    QuotaWarningHelper.showQuotaWarning(BrivaTorStatusService.this.mContext, warn);
                }
            } else if ("full".equals(warn)) {
                PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_low_last_time", 0L);
                long time = System.currentTimeMillis();
                long lastQuotaWarnFullTime = PrefUtils.getLong(BrivaTorStatusService.this.mContext, "pref_full_last_time", 0L);
                // With a saved time of 0 the difference is the full current time, so the first
                // "full" result always notifies.
                if (time - lastQuotaWarnFullTime > 172800000L) {
                    PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_full_last_time", time);
                    QuotaWarningHelper.showQuotaWarning(BrivaTorStatusService.this.mContext, warn);
                }
            } else if ("none".equals(warn)) {
                PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_full_last_time", 0L);
                PrefUtils.saveLong(BrivaTorStatusService.this.mContext, "pref_low_last_time", 0L);
                NotificationCenter.cancelNotification(BrivaTorStatusService.this.mContext, "BrivaTorQuotaWarningNotification");
            }
        }

        /**
         * Queries when no time is saved, or when the clock is past the saved time and in a
         * different calendar month. The time is saved only when the server reports
         * "AvailableToUpgrade", so other outcomes repeat the query on the next status result. A
         * clock set back before the saved time blocks the query.
         */
        private void maybeQueryFreeQuota(String account) {
            long currentTime = System.currentTimeMillis();
            long lastFreeQuotaQueryTime = PrefUtils.getLong(BrivaTorStatusService.this.mContext, "pref_get_free_space_last_time", 0L);
            if (lastFreeQuotaQueryTime == 0 || (
                    currentTime > lastFreeQuotaQueryTime && !isSameMonth(currentTime, lastFreeQuotaQueryTime))) {
                BrivaTorStatusService.this.queryFreeQuotaStatus(account, currentTime);
            }
        }

        /**
         * Returns null unless forceQueryWithStatus is 1, and also null if any JSON step throws.
         * Otherwise the list holds one entry per authority, then "brivator_find_device", then
         * "brivator_cloud_backup". Each entry gets a reason only when the current sync setting
         * state map has that name.
         */
        private JSONObject buildSyncStatusJson(String account, int forceQueryWithStatus) {
            JSONObject jsonObject;
            jsonObject = null;
            if (forceQueryWithStatus == 1) {
                try {
                    boolean anySyncOpen = false;

                    // get the source of some adapters' synchronization status
                    HashMap<String, SyncSettingState> syncAdapterState = CloudSyncUtils.getCurrentSyncSettingState(BrivaTorStatusService.this.mContext);

                    // put syncAdapter setting state into jsonObject
                    JSONArray jsonArray = new JSONArray();

                    jsonObject = new JSONObject();
                    Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(BrivaTorStatusService.this.mContext);
                    // The account comes from the same lookup applyStatusInfo uses, read here again
                    // rather than from the message's account name.
                    Iterator iterator = CloudSyncUtils.getAllAuthorities(xiaomiAccount,
                            new String[]{"com.xiaomi.mms.providers.SmsProvider"}).iterator();
                    while (iterator.hasNext()) {
                        String authority = (String) iterator.next();
                        JSONObject authorityObject = new JSONObject();
                        authorityObject.accumulate(BrivaTorStatusService.NAME_KEY, authority);
                        if (ContentResolver.getSyncAutomatically(xiaomiAccount, authority)) {
                            authorityObject.accumulate(BrivaTorStatusService.STATUS_KEY, true);
                            // anySyncOpen becomes true as soon as any one
                            // authority syncs automatically. It decides whether the IMEI hash is
                            // filled in.
                            anySyncOpen = true;
                        } else {
                            authorityObject.accumulate(BrivaTorStatusService.STATUS_KEY, false);
                        }
                        // Reason is the source of the recorded setting change for this authority;
                        // without a record the entry has only name and status.
                        if (syncAdapterState.containsKey(authority)) {
                            authorityObject.accumulate(BrivaTorStatusService.REASON_KEY, syncAdapterState.get(authority).source);
                        }
                        jsonArray.put(authorityObject);
                    }

                    // find device
                    JSONObject findDeviceObject = new JSONObject();
                    findDeviceObject.accumulate(BrivaTorStatusService.NAME_KEY, "brivator_find_device");
                    if (syncAdapterState.containsKey("brivator_find_device")) {
                        findDeviceObject.accumulate(BrivaTorStatusService.REASON_KEY, syncAdapterState.get("brivator_find_device").source);
                    }
                    // Stays false when the status call throws, so a failed lookup is reported as
                    // closed.
                    boolean find_device_status = false;
                    FindDeviceStatusManager findDeviceSM = FindDeviceStatusManager.obtain(BrivaTorStatusService.this.mContext);
                    try {
                        find_device_status = findDeviceSM.isOpen();
                    } catch (RemoteException e) {
                        Log.e("BrivaTorStatusService", "exception", e);
                    } catch (InterruptedException e) {
                        Log.e("BrivaTorStatusService", "exception", e);
                    } finally {
                        // Runs whether isOpen succeeds or throws, so the status manager obtained
                        // above is always released.
                        findDeviceSM.release();
                    }
                    findDeviceObject.accumulate(BrivaTorStatusService.STATUS_KEY, find_device_status);
                    jsonArray.put(findDeviceObject);

                    // brivator backup
                    JSONObject brivatorBackupObject = new JSONObject();
                    boolean brivatorBackupStatus = false;
                    // Backup counts as on only when the per-account state preference
                    // "<account>_state" is exactly 1; a missing value reads as 0, so it reports
                    // off.
                    int curAutoBackupState = PrefUtils.getInt(BrivaTorStatusService.this.mContext, account + "_state", 0);

                    if (curAutoBackupState == 1){
                        brivatorBackupStatus = true;
                    }
                    brivatorBackupObject.accumulate(NAME_KEY, "brivator_cloud_backup");
                    if (syncAdapterState.containsKey("brivator_cloud_backup")) {
                        brivatorBackupObject.accumulate(REASON_KEY, syncAdapterState.get("brivator_cloud_backup").source);
                    }
                    brivatorBackupObject.accumulate(STATUS_KEY, brivatorBackupStatus);
                    jsonArray.put(brivatorBackupObject);

                    jsonObject.put(BrivaTorStatusService.STATUS_LIST_KEY, jsonArray);

                    String imeiHash = "";
                    // When no authority syncs automatically, the hash is sent as an empty string
                    // and the device id is never read.
                    if (anySyncOpen) {
                        try {
                            // Waits up to 2000 ms for the device id before hashing it; an
                            // IllegalDeviceException leaves the hash empty.
                            imeiHash = FindDeviceUtils.encodeMD5(CloudTelephonyManager.blockingGetDeviceId(BrivaTorStatusService.this.mContext, 2000L));
                        } catch (IllegalDeviceException e) {
                            Log.e("BrivaTorStatusService", "Exception when get device id", e);
                        }
                    }
                    jsonObject.put(BrivaTorStatusService.IMEI_HASH_KEY, imeiHash);

                    // buildDeviceInfo never throws, so extraInfo is always present, though it can
                    // be partly filled.
                    jsonObject.put(BrivaTorStatusService.EXTRA_INFO_KEY, buildDeviceInfo());
                } catch (JSONException e) {
                    return null;
                }
            }
            return jsonObject;
        }

        /**
         * Fills "allDeviceIds", "storageInfo" and "chargingPeriod" in that order. Any exception
         * stops filling at that point, and the keys already put stay in the returned object.
         */
        private JSONObject buildDeviceInfo() {
            JSONObject extraInfo = new JSONObject();
            try {
                TelephonyManager telephonyManager = TelephonyManager.getDefault();
                List<String> imeiList = telephonyManager.getDeviceIdList();
                String imeiListInfo = hashDeviceIds(imeiList);
                extraInfo.put("allDeviceIds", imeiListInfo);
                extraInfo.put("storageInfo", BrivaTorStatusService.this.buildStorageInfo());
                extraInfo.put("chargingPeriod", BrivaTorStatusService.this.readChargingPeriods());
            } catch (Exception e) {
                Log.e("BrivaTorStatusService", "Exception while getting device list", e);
            }
            return extraInfo;
        }

        // MD5 of each non-empty device id, separated by commas
        private String hashDeviceIds(List<String> deviceIds) {
            // Example: ids ["a", "", "b"] give "<md5 of a>,<md5 of b>", and an all-empty list
            // gives "". A null list throws here, and buildDeviceInfo's catch absorbs it.
            StringBuilder builder = new StringBuilder();
            int hashedCount = 0;
            for (String deviceId : deviceIds) {
                if (!TextUtils.isEmpty(deviceId)) {
                    // A separator goes before every hashed id except the first, so skipped
                    // empty ids never leave a stray comma.
                    if (hashedCount > 0) {
                        builder.append(",");
                    }
                    builder.append(FindDeviceUtils.encodeMD5(deviceId));
                    hashedCount++;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Pairs the parsed status with the error code set in fetchBrivaTorStatus: 0 for none, 1 for
     * authentication, 2 for retriable, 3 for unretriable.
     */
    private class StatusResult extends SyncResultBase {
        public MiCloudStatusInfo statusInfo;

        public StatusResult(int exceptionType, MiCloudStatusInfo statusInfo) {
            super(exceptionType);
            this.statusInfo = statusInfo;
        }
    }

    /**
     * Sets up the main and query handlers before any onStartCommand, which posts to both.
     */
    public void onCreate() {
        Log.v("BrivaTorStatusService", "on create");
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        mContext = this;
        // Started once per service instance and stopped only in onDestroy.
        queryThread = new HandlerThread("QueryHandlerThread");
        queryThread.start();
        queryHandler = new QueryHandler(queryThread.getLooper());
    }

    /**
     * quit drops messages still queued on the thread, including pending queries.
     */
    public void onDestroy() {
        queryThread.quit();
        Log.d("BrivaTorStatusService", "onDestroy");
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Non-forced, so it is subject to the 5-minute throttle in onStartCommand.
     */
    public static void queryInfo(Context context, String account) {
        startInfoQuery(context, account, false);
    }

    /**
     * The intent never carries "extra_query_with_status", so queries started here read it as 0 and
     * upload no status data.
     */
    public static void startInfoQuery(Context context, String account, boolean forceQuery) {
        if (context != null) {
            Intent intent = new Intent(context, BrivaTorStatusService.class);
            intent.setAction("com.miui.cloud.action.BRIVATOR_STATUS_INFO_QUERY");
            intent.putExtra("extra_user_id", account);
            // The package is set so the intent resolves only to a service in the calling app's
            // package.
            intent.putExtra("extra_force_query", forceQuery);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }

    /**
     * Not throttled: every call queues a member query on the worker thread.
     */
    public static void queryMemberStatus(Context context, String account) {
        if (context != null) {
            Intent intent = new Intent(context, BrivaTorStatusService.class);
            intent.setAction("com.miui.cloud.action.BRIVATOR_MEMBER_STATUS_QUERY");
            intent.putExtra("extra_user_id", account);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }

    /**
     * Every branch ends in scheduleStop, so the service asks to stop itself once the work queued
     * for this start is done.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("BrivaTorStatusService", "on start command");
        String action = intent.getAction();
        if ("com.miui.cloud.action.BRIVATOR_STATUS_ALARM_REMINDER".equals(action)) {
            restartAlarm(startId);
        } else if ("com.miui.cloud.action.BRIVATOR_STATUS_INFO_QUERY".equals(action)) {
            boolean forceQuery = intent.getBooleanExtra("extra_force_query", false);
            long now = System.currentTimeMillis();
            // Example: a non-forced query 3 minutes after the last one is dropped, while one after
            // 6 minutes (more than 300,000 ms) goes through and resets the throttle time.
            if (forceQuery || lastQueryTime == 0 ||now - lastQueryTime > 5 * 60 * 1000) {
                lastQueryTime = now;
                String account = intent.getStringExtra("extra_user_id");
                int forceQueryWithStatus = intent.getIntExtra("extra_query_with_status", 0);
                // arg1 carries the status flag and obj the account; the start id in arg2 is not
                // read by the handler.
                queryHandler.obtainMessage(513, forceQueryWithStatus, startId, account).sendToTarget();
            }
        } else if ("com.miui.cloud.action.BRIVATOR_MEMBER_STATUS_QUERY".equals(action)) {
            String account = intent.getStringExtra("extra_user_id");
            queryHandler.obtainMessage(514, 0, startId, account).sendToTarget();
        } else if ("com.miui.cloud.action.BRIVATOR_STATUS_CONNECTIVITY_CHANGED".equals(action)) {
            // Only starts alarm scheduling when a network is up; initAlarm itself skips the upload
            // if the last one was under a day ago.
            if (isNetworkAvailable()) {
                Log.d("BrivaTorStatusService", "network is available, init alarm");
                initAlarm(startId);
            }
        } else if ("com.miui.cloud.action.BRIVATOR_STATUS_ACCOUNT_CHANGED".equals(action)) {
            // Type 2 clears warning timestamps, the free-quota query time and cached member name
            // and level, then queries again at once. Type 1 cancels the alarm and both
            // notifications. Other values do nothing.
            int updateType = intent.getIntExtra("extra_update_type", -1);
            if (updateType == 2) {
                    PrefUtils.saveLong(mContext,"pref_full_last_time",0L);
                    PrefUtils.saveLong(mContext,"pref_low_last_time",0L);
                    PrefUtils.saveLong(mContext,"pref_show_warn_low_storage_last_time",0L);
                    PrefUtils.saveLong(mContext,"pref_get_free_space_last_time",0L);
                    PrefUtils.remove(mContext,"pref_member_level");
                    PrefUtils.remove(mContext,"pref_member_vipname");
                    PrefUtils.remove(mContext,"pref_member_vip_name_language");

                    // restartAlarm ignores the last query time, so the new account is queried at
                    // once when a network is available.
                    restartAlarm(startId);
            } else if (updateType == 1) {
                // Only cancels; the service reschedules when a later intent reaches initAlarm or
                // restartAlarm.
                stopAlarm();
                cancelAllNotifications();
            }
        } else {
            Log.d("BrivaTorStatusService", "init alarm");
            initAlarm(startId);
        }
        // Queued after any query messages from this call, so the stop request runs after them.
        scheduleStop(startId);
        // If the process is killed, the service is not recreated until a new start intent or alarm
        // arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * True only when an active network exists and reports itself available; a missing connectivity
     * service counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * The SDK call gets the account, the optional status JSON (null sends none) and the default
     * locale string, for example "en_US". On an exception, statusInfo stays null and the code
     * records which kind occurred.
     */
    private StatusResult fetchBrivaTorStatus(String account, JSONObject extraData) {
        int exceptionType = 0;
        MiCloudStatusInfo statusInfo = null;
        try {
            statusInfo = CommonSdk.getBrivaTorStatusInfo(account, extraData, Locale.getDefault().toString());
        } catch (RetriableException e) {
            exceptionType = 2;
        } catch (AuthenticationException e) {
            exceptionType = 1;
        } catch (UnretriableException e) {
            exceptionType = 3;
        }
        Log.d("BrivaTorStatusService", "getBrivaTorStatusInfo exception type = " + exceptionType);
        return new StatusResult(exceptionType, statusInfo);
    }

    /**
     * Queries member status for the current locale and, when a result arrives, saves it per
     * account under that locale. Returns the VIP name, or "" when the call failed or returned
     * null.
     */
    private String fetchMemberStatus(String account) {
        VipInfo statusInfo = null;

        int exceptionType = 0;

        String lang = Locale.getDefault().toString();
        String nameAccoutLang = lang;

        try {
            statusInfo =  CommonSdk.getBrivaTorMemberStatusInfo(account, lang);
        } catch (RetriableException e) {
            exceptionType = 2;
        } catch (AuthenticationException e) {
            exceptionType = 1;
        } catch (UnretriableException e) {
            exceptionType = 3;
        }
        Log.d("BrivaTorStatusService", "getBrivaTorMemberStatusInfo exception type = " + exceptionType);

        String vipName;
        // A null response leaves any stored member status unchanged.
        if (statusInfo == null) {
            Log.d("BrivaTorStatusService", "getBrivaTorMemberStatusInfo response null");
            vipName = "";
        } else {
            vipName = statusInfo.vipName;
            // Stored per account, where the member-info readers look for it.
            MemberStatusPrefs.saveMemberStatus(mContext, account, statusInfo, nameAccoutLang);
        }

        return vipName;
    }

    /**
     * Logs every listed exception and returns without saving the query time, so the next status
     * result tries again.
     */
    private void queryFreeQuotaStatus(String account, long time) {
        try {
            FreeQuotaStatus freeQuotaStatus = SpaceUpgradeHelper.queryFreeQuotaStatus();
            if (freeQuotaStatus == null) {
                MyLog.w("BrivaTorStatusService", "queryFreeQuotaStatus returns null");
            } else if ("AvailableToUpgrade".equals(freeQuotaStatus.status)) {
                // Only this status records the time, which holds off further queries until the
                // month changes.
                PrefUtils.saveLong(this.mContext, "pref_get_free_space_last_time", time);
            }
        } catch (IllegalBlockSizeException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        } catch (BadPaddingException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        } catch (CloudServerException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
            // Server errors are also handed to CloudUtils.handle5xx with the service context,
            // beyond the log.
            CloudUtils.handle5xx(mContext, e);
        } catch (UnsupportedEncodingException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        } catch (ClientProtocolException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        } catch (IOException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        } catch (InvalidResponseException e) {
            Log.e("BrivaTorStatusService", "queryFreeQuotaStatus exception type = ", e);
        }
    }

    /**
     * Each stored preference string is parsed as one JSON object; malformed entries are logged and
     * skipped, so the array can be shorter than the set.
     */
    private JSONArray readChargingPeriods() {
        JSONArray periods = new JSONArray();
        Set<String> chargingPeriod = PrefUtils.getStringSet(mContext, "chargingPeriod");
        // Set order is unspecified, so the array order is not guaranteed to match any particular
        // order.
        for (String OnePeriod : chargingPeriod) {
            try {
                periods.put(new JSONObject(OnePeriod));
            } catch (JSONException e) {
                Log.e("BrivaTorStatusService", "JSONException when read from sp", e);
            }
        }
        return periods;
    }

    /**
     * Returns an empty object when external storage is not mounted.
     */
    private JSONObject buildStorageInfo() {
        JSONObject storageInfo = new JSONObject();
        String sdcStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcStatus)) {
            Log.d("BrivaTorStatusService", Environment.MEDIA_MOUNTED);
            File sdcFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdcFile.getPath());
            try {
                storageInfo.put("totalSize", statFs.getTotalBytes());
                // Available bytes are available blocks times block size, e.g. 1,000 blocks of
                // 4,096 bytes give 4,096,000.
                storageInfo.put("availableSize", statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
            } catch (JSONException e) {
                Log.e("BrivaTorStatusService", "create storage info failed", e);
            }
        }
        return storageInfo;
    }

    /**
     * Compares calendar year and month in the default time zone; both must match. Example: Jan 31
     * and Feb 1 of the same year are different months, while Jan 5 of two different years differ
     * by year.
     */
    private boolean isSameMonth(long time, long otherTime) {
        Calendar curTimeCalendar = Calendar.getInstance();
        curTimeCalendar.setTimeInMillis(time);
        // Field 1 is Calendar.YEAR and field 2 is Calendar.MONTH.
        int curYear = curTimeCalendar.get(1);
        int curMonth = curTimeCalendar.get(2);
        curTimeCalendar.setTimeInMillis(otherTime);
        int otherYear = curTimeCalendar.get(1);
        int otherMonth = curTimeCalendar.get(2);
        if (curYear == otherYear && curMonth == otherMonth) {
            return true;
        }
        return false;
    }

    /**
     * Sets a one-shot alarm that starts this service with the reminder action, which goes to
     * restartAlarm and schedules the next one.
     */
    private void startAlarm(long startMills) {
        Log.d("BrivaTorStatusService", "startAlarm alarmMills = " + startMills);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.miui.cloud.action.BRIVATOR_STATUS_ALARM_REMINDER");
        intent.setClass(this, BrivaTorStatusService.class);
        // Same request code, action and target each time, so a new call replaces the pending alarm
        // instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC is wall clock time that does not wake the device.
        alarmManager.set(AlarmManager.RTC, startMills, pendingIntent);
    }

    /**
     * Builds the same PendingIntent as startAlarm, which is what lets cancel match the scheduled
     * alarm.
     */
    private void stopAlarm() {
        Log.d("BrivaTorStatusService", "stopAlarm");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.miui.cloud.action.BRIVATOR_STATUS_ALARM_REMINDER");
        intent.setClass(this, BrivaTorStatusService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the renewal and the quota warning notifications together.
     */
    private void cancelAllNotifications() {
        Log.d("BrivaTorStatusService", "cancelAllNotification");
        NotificationCenter.cancelNotification(this, "BrivaTorMemberRenewalNotification");
        NotificationCenter.cancelNotification(this, "BrivaTorQuotaWarningNotification");
    }

    private void showQuotaWarning(Context context, int contentTitleId, int contentTextId) {
        Bundle extras = new Bundle();
        extras.putInt("extra_content_title_id", contentTitleId);
        extras.putInt("extra_content_text_id", contentTextId);
        NotificationCenter.showNotification(context, "BrivaTorQuotaWarningNotification", extras);
    }

    /**
     * Shows nothing on international builds or when VIP availability reads false, though the
     * caller still records the notify time.
     */
    private void showRenewalNotification(Context context, int contentTitleId, int contentTextId) {
        if (!Build.IS_INTERNATIONAL_BUILD && UiUtils.getVipAvailability(context)) {
            Bundle extras = new Bundle();
            extras.putInt("extra_content_title_id", contentTitleId);
            extras.putInt("extra_content_text_id", contentTextId);
            NotificationCenter.showNotification(context, "BrivaTorMemberRenewalNotification", extras);
        }
    }

    /**
     * Does nothing with no account. Otherwise it drops any queued status query so only one runs,
     * and always asks for status data (arg1 = 1).
     */
    private void sendStatusQuery(int startId) {
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (account != null) {
            queryHandler.removeMessages(513);
            queryHandler.obtainMessage(513, 1, startId, account.name).sendToTarget();
        }
    }

    /**
     * Same de-duplication as sendStatusQuery, for member queries.
     */
    private void sendMemberStatusQuery(int startId) {
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (account != null) {
            queryHandler.removeMessages(514);
            queryHandler.obtainMessage(514, 0, startId, account.name).sendToTarget();
        }
    }

    /**
     * Keeps about one upload per day. If the last upload was more than a day (86,400,000 ms) ago
     * and a network is up, it uploads now and sets the next alarm a day ahead. With no network it
     * retries in an hour without updating the saved time. Otherwise the alarm is set for a day
     * after the last upload.
     */
    private void initAlarm(int startId) {
        long currentTime = System.currentTimeMillis();
        // This local shadows the in-memory throttle field; it reads the preference, which survives
        // service restarts.
        long lastQueryTime = PrefUtils.getLong(this, "pref_query_last_time", 0L);
        long alarmMills;

        Log.d("BrivaTorStatusService", "initAlarm currentTime = " + currentTime + " lastTime = " + lastQueryTime);

        // A saved time of 0 means no upload has been recorded, so the upload branch is taken.
        if (lastQueryTime == 0L || currentTime - lastQueryTime > 86400000) {
            if (isNetworkAvailable()) {
                Log.d("BrivaTorStatusService", "network available, upload");
                alarmMills = currentTime + 86400000;
                PrefUtils.saveLong(this, "pref_query_last_time", currentTime);
                sendStatusQuery(startId);
                sendMemberStatusQuery(startId);
            } else {
                Log.d("BrivaTorStatusService", "[init alarm] network is not available, try an hour later");
                alarmMills = currentTime + 3600000;
            }
        } else {
            // Example: last upload yesterday at 10:00 and now 09:00 today gives a 23-hour gap, so
            // the alarm is set for 10:00 today.
            alarmMills = lastQueryTime + 86400000;
        }

        startAlarm(alarmMills);
    }

    /**
     * Reached from the alarm and on account change. When a network is up it uploads at once
     * whatever the last query time was, and sets the next alarm a day ahead; otherwise it retries
     * in an hour.
     */
    private void restartAlarm(int startId) {
        long currentTime = System.currentTimeMillis();
        long alarmMills;

        if (isNetworkAvailable()) {
            Log.d("BrivaTorStatusService", "[restart alarm] network is available, upload");
            // The "key_no_token_lock" preference is removed before the new queries are queued.
            PrefUtils.remove(mContext, "key_no_token_lock");
            alarmMills = currentTime + 86400000;
            PrefUtils.saveLong(this, "pref_query_last_time", currentTime);
            sendStatusQuery(startId);
            sendMemberStatusQuery(startId);
        } else {    // network is not available
            Log.d("BrivaTorStatusService", "[restart alarm] network is not available, try an hour later");
            alarmMills = currentTime + 3600000;
        }
        Log.d("BrivaTorStatusService", "restartAlarm currentTime = " + currentTime + " nextTime = " + alarmMills);
        startAlarm(alarmMills);
    }

    /**
     * Routed through the query looper so it runs after the query and member messages this start
     * may have queued.
     */
    private void scheduleStop(int startId) {
        queryHandler.obtainMessage(515, startId, 0, null).sendToTarget();
    }

    /**
     * Hops back to the main thread. stopSelfResult stops the service only when this start id is
     * still the latest, so a newer start keeps it running.
     */
    private void stopSelfLater(final int startId) {
        mainHandler.post(new Runnable() {
            public void run() {
                BrivaTorStatusService.this.stopSelfResult(startId);
            }
        });
    }
}
