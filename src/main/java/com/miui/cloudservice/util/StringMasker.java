/*
 * Keeps the first half of a string, rounded down, and replaces the rest with stars; "abcde" keeps
 * 2 characters and becomes "ab***". Null or empty input is returned unchanged.
 */
package com.miui.cloudservice.util;

import android.text.TextUtils;

public class StringMasker {
    public static String maskHalf(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        int length = s.length();
        int keepLength = length / 2;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            if (i < keepLength) {
                sb.append(s.charAt(i));
            } else {
                sb.append('*');
            }
        }
        return sb.toString();
    }
}
