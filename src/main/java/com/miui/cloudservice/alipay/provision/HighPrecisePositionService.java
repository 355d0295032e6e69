/*
 * A bound service whose binder serves getAccount to a single kind of caller: the calling uid is
 * resolved to a name, and the call is answered only when that name is "android.uid.system:1000".
 * The account is stored encrypted and hex-encoded in the private preferences file
 * "high_precise_position" and is decrypted with an AES key kept in the Android Keystore under
 * "highPrecisePosition". Each failure path, whether an unknown caller, a missing value, a missing
 * key or any exception, returns an empty string, so no exception crosses the binder.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

public class HighPrecisePositionService extends Service {
    private Context context;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return new AccountBinder();
    }

    @Override // android.app.Service
    public void onCreate() {
        // onCreate runs before any bind, so the binder can rely on this context being set.
        this.context = getApplicationContext();
    }

    private String getCallerPackageName(int uid) {
        miui.cloud.common.XLogger.log("Calling Uid is: " + uid);
        PackageManager packageManager = this.context.getPackageManager();
        // For apps sharing a user id, getNameForUid returns the shared user name with the uid
        // appended, for example "android.uid.system:1000" for uid 1000.
        String nameForUid = packageManager != null ? packageManager.getNameForUid(uid) : null;
        if (nameForUid == null) {
            miui.cloud.common.XLogger.log("Fail to get package name from calling uid: " + uid);
        }
        miui.cloud.common.XLogger.log("getNameForUid: " + nameForUid);
        return nameForUid;
    }

    class AccountBinder extends com.miui.cloudservice.IHighPrecisePositionInterface.Stub {
        @Override // com.miui.cloudservice.IHighPrecisePositionInterface
        public String getAccount() {
            String callerPackageName = HighPrecisePositionService.this.getCallerPackageName(Binder.getCallingUid());
            if (callerPackageName != null && callerPackageName.length() != 0) {
                // Because this is an exact match, only processes under the system shared uid 1000
                // get an answer.
                if (!callerPackageName.equals("android.uid.system:1000")) {
                    miui.cloud.common.XLogger.log("HighPrecisePositionService: caller not expected : " + callerPackageName);
                    return "";
                }
                miui.cloud.common.XLogger.log("HighPrecisePositionService: getAccount called");
                SharedPreferences sharedPreferences = HighPrecisePositionService.this.context.getSharedPreferences("high_precise_position", Context.MODE_PRIVATE);
                String encryptedAccount = "";
                try {
                    encryptedAccount = sharedPreferences.getString("encryptedAccount", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(encryptedAccount)) {
                    return "";
                }
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // The Android Keystore must be loaded, here with no parameters, before aliases
                    // can be queried.
                    keyStore.load(null);
                    if (keyStore.containsAlias("highPrecisePosition")) {
                        // Keystore entries here have no password, so null is passed.
                        Key key = keyStore.getKey("highPrecisePosition", null);
                        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                        cipher.init(Cipher.DECRYPT_MODE, key);
                        // The stored hex is turned back into bytes, decrypted, and the plain bytes
                        // are read as a string in the platform default charset.
                        return new String(cipher.doFinal(QianxunKeyProvider.hexToBytes(encryptedAccount)));
                    }
                    return "";
                } catch (Exception e) {
                    miui.cloud.common.XLogger.log("Exception happened");
                    e.printStackTrace();
                    return "";
                }
            }
            return "";
        }
    }
}
