/*
 * Lets other apps switch account sync for an authority and ask whether sync may be opened, gating
 * both on end-to-end encryption state. A remote-open flag in secure settings blocks enabling, but
 * it is only consulted while no master key is installed locally. When enabling is blocked, the
 * reply carries dialog strings and an intent into KeyBoxMainActivity that asks to create or
 * recover keys. With force_query the check instead goes through CloudKeyClient and must run off
 * the main thread. Replies use result_code 0 for success, -2 for a bad call, -3 for blocked and -4
 * for a failed remote check.
 */
package com.miui.cloudservice.provider;

import masterkey.MasterKeyUtils;

import cloudkey.CloudKeyClient;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.cloudservice.keybox.KeyBoxMainActivity;
import com.miui.cloudservice.R;

import clouderror.CloudAuthException;
import network.CloudNetworkException;

import miui.accounts.ExtraAccountManager;

public class SyncSwitchProvider extends ContentProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public android.net.Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // Only three names are served, and isMiDriveOpenable and isGlobalSyncOpenable share the
        // same check below.
        if (!method.equals("setSyncAutomatically") && !method.equals("isMiDriveOpenable") && !method.equals("isGlobalSyncOpenable")) {
            return errorResult("method is invalid");
        }

        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());

        if (xiaomiAccount == null) {
            return errorResult("no account");
        }

        if (method.equals("setSyncAutomatically")) {
            if (extras == null) {
                return errorResult("params cannot be null");
            }

            String authority = extras.getString("authority");
            boolean open = extras.getBoolean("open", false);

            if (TextUtils.isEmpty(authority)) {
                return errorResult("authority cannot be null");
            }

            // Turning sync off is never blocked; only enabling goes through the encryption check.
            if (!open) {
                ContentResolver.setSyncAutomatically(xiaomiAccount, authority, open);
                return successResult();
            }

            // Account names are parsed as numeric ids, so a non-numeric name throws
            // NumberFormatException out of call.
            if (!SyncSwitchProvider.isE2eeRemoteOpened(getContext(), Long.parseLong(
                    xiaomiAccount.name))) {
                ContentResolver.setSyncAutomatically(xiaomiAccount, authority, open);
                return successResult();
            }

            // Passing true and the authority makes the dialog intent carry that authority, so the
            // keybox screen receives which sync was requested.
            return failedResult(true, authority);
        }

        boolean miDriveOpenable = false;
        boolean forceQuery;

        if (extras != null) {
            forceQuery = extras.getBoolean("force_query", false);
        } else {
            forceQuery = false;
        }

        // Without force_query the answer comes from local state: sync is openable unless the
        // settings flag says remote encryption is on while no master key exists.
        if (!forceQuery) {
            // 根据当前状态判断
            if (!SyncSwitchProvider.isE2eeRemoteOpened(getContext(), Long.parseLong(xiaomiAccount.name))) {
                miDriveOpenable = true;
            }
        } else {
            // 实时请求判断
            SyncSwitchProvider.ensureWorkerThread();

            // The remote answer defaults to off. The call below goes through CloudKeyClient, which
            // is why ensureWorkerThread has to pass first.
            boolean remoteOpened = false;
            try {
                remoteOpened = CloudKeyClient.isE2eeOpened(getContext(), "brivator", xiaomiAccount.name);
            } catch (CloudAuthException | CloudNetworkException e) {
                // An auth or network failure gives -4 with no dialog data; any other exception
                // propagates.
                return exceptionResult();
            }

            // Example: remote on with no master key leads to failedResult, while remote on with a
            // master key, or remote off, leads to success.
            if (!remoteOpened || SyncSwitchProvider.isKeyBoxInstalled(getContext(), Long.parseLong(xiaomiAccount.name))) {
                miDriveOpenable = true;
            }
        }

        if (!miDriveOpenable) {
            return failedResult(false, null);
        }

        return successResult();
    }

    private Bundle successResult() {
        Bundle result = new Bundle();
        result.putInt("result_code", 0);
        return result;
    }

    /**
     * The boolean only decides whether the authority is attached to the intent; the four strings
     * and the rest of the intent are the same for every blocked case.
     */
    private Bundle failedResult(boolean setSyncAutomatically, String authority) {
        Bundle result = new Bundle();
        result.putInt("result_code", -3);
        result.putString("failed_title", getContext().getString(R.string.sync_switch_failed_title));
        result.putString("failed_msg", getContext().getString(R.string.sync_switch_failed_message));
        result.putString("failed_pos_btn", getContext().getString(R.string.sync_switch_failed_positive));
        result.putString("failed_neg_btn", getContext().getString(R.string.sync_switch_failed_negative));
        // 跳转的目标页
        Intent posIntent = new Intent();
        posIntent.setPackage("com.miui.cloudservice");
        posIntent.setClass(getContext(), KeyBoxMainActivity.class);
        posIntent.setAction("com.xiaomi.action.BRIVATOR_KEYBOX");
        posIntent.putExtra("appId", "brivator");
        posIntent.putExtra("auth_type", 0x00000111);
        posIntent.putExtra("request_type", "createOrRecovery");
        if (setSyncAutomatically && !TextUtils.isEmpty(authority)) {
            posIntent.putExtra("authority_open_sync_after_verify", authority);
        }
        result.putParcelable("failed_pos_btn_intent", posIntent);
        return result;
    }

    private Bundle errorResult(String msg) {
        Bundle result = new Bundle();
        result.putInt("result_code", -2);
        result.putString("call_error_msg", msg);
        return result;
    }

    private Bundle exceptionResult() {
        Bundle result = new Bundle();
        result.putInt("result_code", -4);
        return result;
    }

    /**
     * 检测钥匙串是否安装
     */
    private static boolean isKeyBoxInstalled(Context context, long accountId) {
        return MasterKeyUtils.hasMasterKey(context);
    }

    /**
     * 远程key是否开启了
    */
    public static boolean isE2eeRemoteOpened(Context context, long accountId) {
        // 如果已经安装钥匙串，直接返回
        if (SyncSwitchProvider.isKeyBoxInstalled(context, accountId)) {
            return false;
        }

        // A missing setting defaults to 0 and reads as off; only the value 1 counts as on.
        int e2eeStatus = Settings.Secure.getInt(context.getContentResolver(), "e2ee_remote_open_status", 0);
        return e2eeStatus == 1;
    }

    /**
     * Looper.myLooper returns null on threads without a looper, and such threads pass because null
     * differs from the main looper.
     */
    private static void ensureWorkerThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        if (myLooper == mainLooper) {
            throw new IllegalThreadStateException("force query be called on worker thread");
        }
    }

}
