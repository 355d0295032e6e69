/*
 * A bound service that derives a password for a Passpoint realm by encrypting the realm's bytes
 * with the AES key stored under "wifiPasspoint" in the Android Keystore and hex-encoding the
 * result. onTransact gates every call: on versions above Q only uid 1000 may call, while on Q and
 * earlier the calling pid must belong to a running process named com.android.settings. Rejected
 * transactions return false without dispatching. getPassword returns an empty string when the key
 * is absent or on any exception.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

public class PasspointService extends Service {
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return new PasspointBinder();
    }

    class PasspointBinder extends com.miui.cloudservice.IPasspointKeyInterface.Stub {
        @Override // com.miui.cloudservice.IPasspointKeyInterface
        public String getPassword(String realm) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (keyStore.containsAlias("wifiPasspoint")) {
                    Key key = keyStore.getKey("wifiPasspoint", null);
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    // The realm is read in the default charset, and the same realm with the same
                    // key gives the same output, so a realm's password stays stable for as long as
                    // the key exists.
                    byte[] encrypted = cipher.doFinal(realm.getBytes());
                    miui.cloud.common.XLogger.log("Got passpoint password");
                    return PasspointKeyProvider.bytesToHex(encrypted);
                }
                return "";
            } catch (Exception e) {
                miui.cloud.common.XLogger.log("Exception happened");
                return "";
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (Binder.getCallingUid() != 1000) {
                    return false;
                }
            } else {
                int callingPid = Binder.getCallingPid();
                boolean fromSettings = false;
                // The loop does not stop early; any entry matching both the pid and the process
                // name sets the flag.
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) PasspointService.this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                    if (runningAppProcessInfo.pid == callingPid && "com.android.settings".equals(runningAppProcessInfo.processName)) {
                        fromSettings = true;
                    }
                }
                if (!fromSettings) {
                    return false;
                }
            }
            // Only after the caller check passes does the generated stub decode the call and reach
            // getPassword.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
