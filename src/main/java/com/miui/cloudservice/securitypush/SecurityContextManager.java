/*
 * A bound service whose binder keeps the stored pseudo device id in line with the signed-in Xiaomi
 * account. An update call queues work on a single-thread executor; renewDeviceId decides through
 * needsRenew whether the account has changed or the id has aged. If renewal is needed, it either
 * clears the id when there is no account or creates a new one and registers it with
 * uploadDeviceInfo before saving. Registration hashes the device id, takes the account's encrypted
 * user id and a "deviceinfo" auth token, and retries up to three times. After a successful change,
 * a sync request goes out through SecurityPushReceiver.
 */
package com.miui.cloudservice.securitypush;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.securitypush.PseudoDeviceIdStore.PseudoDeviceId;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.StringMasker;

import app.sync.util.FindDeviceSupport;
import app.telephony.DeviceIdProvider;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import sdk.cloud.service.exception.BillException;
import cloud.sdk.account.request.PermissionException;
import sdk.cloud.service.exception.ServerException;
import sdk.cloud.service.api.DeviceInfoUploader;
import sdk.cloud.account.data.ServiceToken;
import vendor.cloud.common.hash.HashUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.push.ISecurityContextManager;
import miui.cloud.push.ISecurityContextManagerUpdateResultCallback;
import miui.os.UserHandle;
import miui.telephony.exception.IllegalDeviceException;

public class SecurityContextManager extends Service {

    /**
     * One thread for every binder instance, so renewals never run at the same time and never
     * overlap a save of the pseudo device id.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private IBinder binder;

    public static String maskAccount(String account) {
        return StringMasker.maskHalf(account);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; every bind returns this same binder.
        this.binder = new ContextManagerBinder(this);
    }

    public static void syncAliases(Context context) {
        PseudoDeviceId pseudoDeviceId = PseudoDeviceIdStore.loadPseudoDeviceId(context);
        PushAliasUpdater.updateAliases(context, pseudoDeviceId);
    }

    public static String maskDeviceId(String deviceId) {
        return FindDeviceSupport.maskChars(deviceId, 6, '*');
    }

    static class ContextManagerBinder extends ISecurityContextManager.Stub {
        private final Context appContext;

        public ContextManagerBinder(Context context) {
            this.appContext = context.getApplicationContext();
        }

        /**
         * Returns false only when a new id could not be registered, and then the stored id is left
         * as it was. It returns true when nothing needed doing, when the id was cleared for a
         * signed-out device, or when a new id was saved.
         */
        final boolean renewDeviceId() {
            PseudoDeviceId pseudoDeviceId = PseudoDeviceIdStore.loadPseudoDeviceId(this.appContext);
            Account account = ExtraAccountManager.getXiaomiAccount(this.appContext);
            PseudoDeviceId newPseudoDeviceId = null;
            String accountName = null;
            if (!(account == null || TextUtils.isEmpty(account.name))) {
                accountName = account.name;
            }
            if (!needsRenew(accountName, pseudoDeviceId)) {
                XLogger.logi("no need to renew");
                return true;
            }
            XLogger.logi("need renew");
            if (TextUtils.isEmpty(accountName)) {
                PseudoDeviceIdStore.savePseudoDeviceId(this.appContext, null);
            } else {
                // The new id is saved only after the server accepts it, so a failed upload never
                // replaces a working id.
                newPseudoDeviceId = PseudoDeviceIdStore.createPseudoDeviceId(accountName);
                if (uploadDeviceInfo(accountName, newPseudoDeviceId)) {
                    XLogger.logi("register succeeded");
                    PseudoDeviceIdStore.savePseudoDeviceId(this.appContext, newPseudoDeviceId);
                } else {
                    XLogger.logi("register failed");
                    return false;
                }
            }
            sendSyncBroadcast(accountName, newPseudoDeviceId);
            return true;
        }

        /**
         * No account with no stored id: nothing to do. No account with a stored id: clear it. An
         * account with no id, or an id made for another account: renew. Math.abs also counts a
         * timestamp lying in the future as aged.
         */
        private boolean needsRenew(String currentAccount, PseudoDeviceId pseudoDeviceId) {
            long currentTimeMillis = System.currentTimeMillis();
            long validTime = ConfigManager.getInstance().loadConfig(this.appContext).getSecurityContextValidTime();
            XLogger.logi("pdid: " + pseudoDeviceId + ", current account: " + (TextUtils.isEmpty(currentAccount) ? "empty" : SecurityContextManager.maskAccount(currentAccount)) + ", valid time: " + validTime + ", now: " + currentTimeMillis);
            if (TextUtils.isEmpty(currentAccount)) {
                if (pseudoDeviceId == null) {
                    return false;
                }
                return true;
            } else if (pseudoDeviceId == null) {
                return true;
            } else {
                if (!pseudoDeviceId.account.equals(currentAccount)) {
                    return true;
                }
                // renew at least once a day, or after the configured valid time if longer
                return Math.abs(currentTimeMillis - pseudoDeviceId.timestamp) >= Math.max(validTime, 86400000);
            }
        }

        /**
         * Returns at once; the callback is handed to an UpdateRunnable that runs later on the
         * shared executor.
         */
        public void update(ISecurityContextManagerUpdateResultCallback callback) {
            SecurityContextManager.executor.execute(new UpdateRunnable(this, callback));
        }

        private void sendSyncBroadcast(String account, PseudoDeviceId pseudoDeviceId) {
            SecurityPushReceiver.sendSyncRequest(this.appContext);
        }

        /**
         * Returns null when the provider throws or gives an empty id. On a secondary user, "@" and
         * the user id are appended before hashing, so each user yields a different hashed value.
         */
        private String getDeviceId() {
            String deviceId = null;
            try {
                deviceId = DeviceIdProvider.getDeviceId(this.appContext);
            } catch (IllegalDeviceException e) {
                XLogger.loge(e);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                if (!AccountUtils.isMainUser()) {
                    deviceId = deviceId + "@" + UserHandle.myUserId();
                }
                deviceId = HashUtils.hash(deviceId);
            }
            return deviceId;
        }

        /**
         * Blocks on getResult until the account service answers. A null bundle and an empty token
         * are both turned into AuthenticatorException, which uploadDeviceInfo treats as final.
         */
        private String fetchAuthToken(String account) throws AuthenticatorException, OperationCanceledException, IOException {
            Bundle resultBundle = AccountManager.get(this.appContext).getAuthToken(new Account(account, "com.xiaomi"), "deviceinfo", null, true, null, null).getResult();
            if (resultBundle == null) {
                throw new AuthenticatorException("null res returned");
            }
            String token = resultBundle.getString("authtoken");
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
            throw new AuthenticatorException("empty authtoken returned");
        }

        /**
         * Missing device id or user id fails at once without a network call.
         */
        private boolean uploadDeviceInfo(String account, PseudoDeviceId pseudoDeviceId) {
            String deviceId = getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                XLogger.loge("empty deviceid");
                return false;
            }
            String userId = AccountManager.get(this.appContext).getUserData(new Account(account, "com.xiaomi"), "encrypted_user_id");
            if (TextUtils.isEmpty(userId)) {
                XLogger.loge("empty encrypted user id returned");
                return false;
            }
            // At most three attempts with 8 s pauses between them, so a full failure takes at
            // least 16 s of sleep. Only IOException and PermissionException lead to another
            // attempt.
            for (int i = 0; i < 3; i++) {
                if (i != 0) {
                    try {
                        XLogger.logi("retry: " + i);
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        XLogger.loge(e);
                        // Restores the interrupt flag and gives up rather than continuing the
                        // retries.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                try {
                    String authToken = fetchAuthToken(account);
                    ServiceToken serviceToken = ServiceToken.parse(authToken);
                    // A token that ServiceToken cannot parse ends all attempts through the
                    // AuthenticatorException catch below.
                    if (serviceToken == null) {
                        throw new AuthenticatorException("bad authtoken returned");
                    }
                    try {
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("channel_id", pseudoDeviceId.id);
                        // The pseudo device id goes to the server as the "channel_id" extra; a
                        // false result is final and is not retried.
                        if (!DeviceInfoUploader.upload(account, userId, serviceToken.securityToken, serviceToken.serviceToken, deviceId, extras)) {
                            XLogger.loge("uploadDeviceInfo returned error");
                            return false;
                        }
                        return true;
                    } catch (PermissionException e) {
                        XLogger.loge(e);
                        // drop the rejected token so the next attempt fetches a fresh one
                        AccountManager.get(this.appContext).invalidateAuthToken("com.xiaomi", authToken);
                    }
                } catch (AuthenticatorException | OperationCanceledException | ServerException | BillException | AccessDeniedException e) {
                    XLogger.loge(e);
                    return false;
                } catch (IOException e) {
                    XLogger.loge(e);
                }
            }
            return false;
        }
    }
}
