/*
 * Groups static helpers for privacy consent: switching off automatic sync, reading and writing the
 * grant flag in system settings, notifying other packages of a denial, and posting sync or privacy
 * status to the cloud server. It also owns one static SyncStatusTask, which startSyncStatusTask
 * and cancelSyncStatusTask manage so that at most one task started here runs at a time.
 * setSyncStatus and the older status request do blocking network I/O and must run off the main
 * thread.
 */
package com.miui.cloudservice.privacy;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;
import lib.cloud.core.privacy.PrivacyAgreement;
import app.sync.util.ProviderFilters;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.google.gson.Gson;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;
import com.miui.cloudservice.util.ChainedHashMap;
import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyHelper {
    /**
     * Last task started by startSyncStatusTask; null before the first start and after
     * cancelSyncStatusTask.
     */
    private static SyncStatusTask syncTask;
    
    public static void closeAllSyncs(Context context) {
        // Without a cloud account there are no syncs to turn off, so the method only logs.
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            XLogger.loge("account is null, closeAllSyncs aborted");
            return;
        }

        ProviderFilters filters = new ProviderFilters(context, account);
        // load must run before getAuthorities so that the list is filled.
        filters.load();
        for (String authority : filters.getAuthorities()) {
            // Only the automatic-sync flag per authority is cleared; syncs already in progress are
            // not stopped here.
            ContentResolver.setSyncAutomatically(account, authority, false);
        }
    }
 
    /**
     * True once the user turned the cloud privacy grant off (setPrivacyGranted(false)); unset
     * counts as not denied.
     */
    public static boolean isCloudPrivacyDenied(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "brivator_gdpr_permission_granted", -1) == 0;
    }

    public static void setPrivacyGranted(Context context, boolean value) {
        // Stored as 1 or 0; see isCloudPrivacyDenied for how it is read back.
        Settings.System.putInt(context.getContentResolver(), "brivator_gdpr_permission_granted", value ? 1 : 0);
    }

    public static void sendPrivacyDeniedBroadcast(Context context) {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_PRIVACY_DENIED");
        // Receivers are looked up first so each package gets an explicit intent, which also
        // reaches apps that would not get an implicit broadcast.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo info : receivers) {
            Intent deniedIntent = new Intent("com.xiaomi.action.BRIVATOR_PRIVACY_DENIED");
            deniedIntent.setPackage(info.activityInfo.packageName);
            // Delivered only to receivers that hold this permission.
            context.sendBroadcast(deniedIntent, "com.xiaomi.permission.CLOUD_MANAGER");
        }
    }
    public static boolean isPrivacyNotAgreed(Context context) {
        // On builds that are not international, consent is never reported as missing.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        return !PrivacyAgreement.isAgreed(context);
    }
    public static boolean setSyncStatus(Context context, boolean enable)
            throws EncryptionException, BadPaddingException, IllegalBlockSizeException,
            IOException, JSONException, HttpResponseException {
        final String SYNC_STATUS_API =  "http://api.cloudsync.example/mic/user/sync/status";

        ChainedHashMap<String, String> params = new ChainedHashMap<String, String>();
        params.addEntry("status", enable ? "ON" : "OFF");

        // Blocking network call, so this must not run on the main thread.
        String response = HttpClient.post(SYNC_STATUS_API, params);
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("response json is null");
        }

        // The expected shape is {"code":0,"data":{"status":"ON"}}, which returns true. "OFF" or
        // any other status returns false, and a non-zero code such as 1 throws
        // HttpResponseException(1).
        JSONObject responseJson = new JSONObject(response);
        int errorCode = responseJson.getInt("code");
        if (errorCode != 0) {
            throw new HttpResponseException(errorCode);
        }

        JSONObject dataJson = responseJson.getJSONObject("data");
        String status = dataJson.getString("status");
        return status.equals("ON");
    }

    /**
     * The older form of the status call: the answer ({"code", "data": {"status": true|false}}) is
     * read whole into a PrivacyResponse.
     */
    public static PrivacyResponse requestUpdatePrivacyStatusOld(Context context, boolean status)
            throws IllegalBlockSizeException, BadPaddingException, IOException, CloudServerException {
        ChainedHashMap<String, String> params = new ChainedHashMap<String, String>();
        params.addEntry("status", String.valueOf(status));
        String response = Request.securePost("http://api.cloudsync.example/mic/user/privacy/status", params);
        return new Gson().fromJson(response, PrivacyResponse.class);
    }

    public static void startSyncStatusTask(Context context, SyncStatusTask.SyncStatusListener listener) {
        // A task that is pending or running is left alone, and the new listener is not attached to
        // it.
        if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED) {
            Log.d("PrivacyHelper", "task is running");
        } else {
            // Always asks for sync to be enabled.
            syncTask = new SyncStatusTask(context, true);
            syncTask.setListener(listener);
            syncTask.execute();
        }
    }

    public static void cancelSyncStatusTask() {
        if (syncTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled task skips
            // onPostExecute, so neither the grant setting nor the listener result is updated.
            syncTask.cancel(true);
            syncTask = null;
        }
    }
}
