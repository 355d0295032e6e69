/*
 * Keeps one pseudo device id per device in the private "securitypush" preferences, tied to the
 * account it was made for and to its creation time. createPseudoDeviceId makes a fresh random id,
 * savePseudoDeviceId writes it or clears it when given null, and loadPseudoDeviceId reads it back,
 * returning null unless both account and id are present. A static lock makes saves and loads in
 * this process happen one at a time.
 */
package com.miui.cloudservice.securitypush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.cloudservice.util.StringMasker;

import app.sync.util.FindDeviceSupport;

import java.util.UUID;

import miui.cloud.common.XLogger;

public class PseudoDeviceIdStore {
    /**
     * Shared by save and load, so a load never reads the three keys while a save in this process
     * is writing them.
     */
    private static Object lock = new Object();

    public static class PseudoDeviceId {
        public final String account;
        public final String id;
        public final long timestamp;

        public PseudoDeviceId(String account, String id, long timestamp) {
            // Empty account or id is rejected here, which is why loadPseudoDeviceId checks both
            // before constructing.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("empty account or empty id");
            }
            this.account = account;
            this.id = id;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "PseudoDeviceId{account='" + StringMasker.maskHalf(this.account) + '\'' + ", id='" + PseudoDeviceIdStore.maskPseudoDeviceId(this.id) + '\'' + ", timestamp=" + this.timestamp + '}';
        }
    }

    public static void savePseudoDeviceId(Context context, PseudoDeviceId pseudoDeviceId) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("securitypush", Context.MODE_PRIVATE);
            if (pseudoDeviceId == null) {
                prefs.edit().remove("securitycontext.account").remove("securitycontext.id").remove("securitycontext.timestamp").commit();
            } else {
                prefs.edit().putString("securitycontext.account", pseudoDeviceId.account).putString("securitycontext.id", pseudoDeviceId.id).putLong("securitycontext.timestamp", pseudoDeviceId.timestamp).commit();
            }
        }
    }

    public static String maskPseudoDeviceId(String pseudoDeviceId) {
        return FindDeviceSupport.maskCharsAlt(pseudoDeviceId, 6, '*');
    }

    public static PseudoDeviceId loadPseudoDeviceId(Context context) {
        String account;
        String id;
        long timestamp;
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("securitypush", Context.MODE_PRIVATE);
            account = prefs.getString("securitycontext.account", null);
            id = prefs.getString("securitycontext.id", null);
            // A missing timestamp reads as 0.
            timestamp = prefs.getLong("securitycontext.timestamp", 0);
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
            return null;
        }
        return new PseudoDeviceId(account, id, timestamp);
    }

    public static PseudoDeviceId createPseudoDeviceId(String account) {
        if (!TextUtils.isEmpty(account)) {
            return new PseudoDeviceId(account, generatePseudoDeviceId(), System.currentTimeMillis());
        }
        throw new IllegalArgumentException("account is empty");
    }

    private static String generatePseudoDeviceId() {
        // A random UUID prefixed with "V2_", with hyphens turned into underscores; the result is
        // always 39 characters, e.g. "V2_" followed by 8_4_4_4_12 hex groups.
        String s = ("V2_" + UUID.randomUUID().toString()).replace('-', '_');
        XLogger.logi("generated pdid: " + maskPseudoDeviceId(s));
        return s;
    }
}
