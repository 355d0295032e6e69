/*
 * Exposes a bound IPC service whose one call, onLockScreenUpdated, records a lock-screen change
 * for the device's current account. On Android O and later it creates a key under a fixed alias
 * and hands that key's public form and the account name to the caller's callback. It then stores
 * the PIN string the callback returns, together with the lock type and version, and asks
 * CloudSyncManager to sync.
 */
package com.miui.micloudlockscreen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.miui.micloudlockscreen.ILockScreenUpdate;
import com.miui.micloudlockscreen.IRequestSecretPinCallback;

import e3.CloudSyncManager;

import i3.KeyAliasStore;
import i3.LockScreenAccountStore;

import miui.accounts.ExtraAccountManager;

public class LockScreenUpdateService extends Service {
    /**
     * Any exception is logged and skips the remaining steps, and nothing is reported back to the
     * caller, so a failure after saveSecretPin leaves the type and version unwritten.
     */
    private final ILockScreenUpdate.Stub lockScreenUpdateBinder = new ILockScreenUpdate.Stub() {
        @Override
        public void onLockScreenUpdated(int type, int version, IRequestSecretPinCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    KeyAliasStore.generateKey("lock_screen_pin_alias");
                    String alias = KeyAliasStore.getPublicKey("lock_screen_pin_alias");
                    String accountName = ExtraAccountManager.getXiaomiAccount(getApplicationContext()).name;
                    // The callback is a synchronous cross-process call, and whatever string it
                    // returns is stored unchanged.
                    String pinBase64 = callback.onRequestResult(alias, accountName);

                    Context applicationContext = getApplicationContext();
                    LockScreenAccountStore.saveSecretPin(applicationContext, accountName, pinBase64);
                    LockScreenAccountStore.saveLockType(applicationContext, accountName, type);
                    LockScreenAccountStore.saveLockVersion(applicationContext, accountName, version);
                    // A sync is requested only after all three values have been written.
                    CloudSyncManager.getInstance().requestSync();
                } catch (Exception e) {
                    Log.e("LockScreenUpdateService","onLockScreenUpdated error : " + e);
                }
            } else {
                Log.e("LockScreenUpdateService","onLockScreenUpdated : sdk version is less than O");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return lockScreenUpdateBinder;
    }
}
