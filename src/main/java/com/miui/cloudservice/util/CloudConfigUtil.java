/*
 * Maps the device's Android ID to a fixed number from 0 to 99, computed once and then kept in a
 * static field.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CloudConfigUtil {
    private static volatile int sIntFromAndroidID = -1;

    public static int getUniqueIntBetween0And99BasedOnAndroidID(Context context) {
        // -1 means not yet computed, and results are always 0 to 99, so it never collides with a
        // result.
        if (sIntFromAndroidID == -1) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            int result = 0;
            if (TextUtils.isEmpty(androidId)) {
                // A missing or empty ID maps to 0.
                result = 0;
            } else {
                long value = 0;
                try {
                    for (byte b : MessageDigest.getInstance("MD5").digest(androidId.getBytes())) {
                        // Only the last 8 of the 16 MD5 bytes stay in value, because earlier bytes
                        // are shifted out.
                        value = (value << 8) | ((long) (b & 255));
                    }
                    result = (int) (Math.abs(value) % 100);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException("Do not have md5 MessageDigest.");
                }
            }
            sIntFromAndroidID = result;
        }
        return sIntFromAndroidID;
    }
}
