/*
 * Masks a user id by keeping its first half, rounded down, and replacing the rest with asterisks.
 */
package com.miui.cloudservice.util;

import android.text.TextUtils;

public class PrivacyUtils {
    public static String getMaskedUserId(String userId) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(userId)) {
            return userId;
        }
        int length = userId.length();
        // For "12345", length 5 gives visibleLength 2, so the result is "12***". A one-character
        // id becomes "*".
        int visibleLength = length / 2;
        StringBuilder sb = new StringBuilder(length);
        for (int index = 0; index < length; index++) {
            if (index < visibleLength) {
                sb.append(userId.charAt(index));
            } else {
                sb.append('*');
            }
        }
        return sb.toString();
    }
}
