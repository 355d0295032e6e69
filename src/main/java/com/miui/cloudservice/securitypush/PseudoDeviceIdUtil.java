/*
 * Keeps one pseudo device id, tied to an account and a creation time, in a private
 * SharedPreferences file named "securitypush". generate creates a fresh value for an account, save
 * writes or clears the three keys, and get reads them back. Both save and get hold one static
 * lock, so a get through this class never mixes values from two different saves. get returns null
 * when the stored account or id is empty or missing.
 */
package com.miui.cloudservice.securitypush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.cloudservice.util.PrivacyUtils;

import java.util.UUID;

import miui.cloud.common.XLogger;
import miui.cloud.util.SysHelper;

public class PseudoDeviceIdUtil {
    private static Object sStorageLock = new Object();

    /**
     * The constructor rejects an empty account or id, so every instance carries both; get checks
     * first and returns null instead of throwing.
     */
    public static class PseudoDeviceId {
        public final String account;
        public final String id;
        public final long timestamp;

        public PseudoDeviceId(String account, String id, long timestamp) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("empty account or empty id");
            }
            this.account = account;
            this.id = id;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            // Masks the account and id so the value can be logged.
            return "PseudoDeviceId{" +
                    "account='" + PrivacyUtils.getMaskedUserId(account) + '\'' +
                    ", id='" + maskId(id) + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    public static void save(Context context, PseudoDeviceId deviceId) {
        synchronized (sStorageLock) {
            SharedPreferences sp = context.getSharedPreferences("securitypush", Context.MODE_PRIVATE);
            // A null argument deletes all three keys, which makes get return null afterwards.
            if (deviceId == null) {
                sp.edit()
                        .remove("securitycontext.account")
                        .remove("securitycontext.id")
                        .remove("securitycontext.timestamp")
                        .commit();
            } else {
                sp.edit()
                        .putString("securitycontext.account", deviceId.account)
                        .putString("securitycontext.id", deviceId.id)
                        .putLong("securitycontext.timestamp", deviceId.timestamp)
                        .commit();
            }
        }
    }

    public static PseudoDeviceId get(Context context) {
        String account;
        String id;
        long timestamp;
        synchronized (sStorageLock) {
            SharedPreferences sp = context.getSharedPreferences("securitypush", Context.MODE_PRIVATE);
            account = sp.getString("securitycontext.account", null);
            id = sp.getString("securitycontext.id", null);
            // A missing timestamp reads as 0.
            timestamp = sp.getLong("securitycontext.timestamp", 0);
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
            return null;
        }
        return new PseudoDeviceId(account, id, timestamp);
    }

    public static PseudoDeviceId generate(String account) {
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account is empty");
        }
        return new PseudoDeviceId(
                account, generatePseudoDeviceIdValue(), System.currentTimeMillis());
    }

    public static String maskId(String id) {
        return SysHelper.maskMiddle(id, 6, '*');
    }

    private static String generatePseudoDeviceIdValue() {
        // A random UUID with a "V2_" prefix, and its hyphens turned into underscores, gives a
        // 39-character value made only of hex digits, letters and underscores.
        String pdid = "V2_" + UUID.randomUUID().toString();
        pdid = pdid.replace('-', '_');
        XLogger.logi("generated pdid: " + maskId(pdid));
        return pdid;
    }
}
