/*
 * Hashes a string with a named MessageDigest algorithm and renders the digest as lowercase hex,
 * two characters per byte, with an optional delimiter between bytes. encodeMD5 is the MD5 shortcut
 * and can add a fixed prefix to the input before hashing.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Coder {
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Maps the signed byte to 0..255 and then splits it into high and low nibbles; for example -1
     * becomes 255, giving 15 and 15, which is "ff".
     */
    private static String byteToHex(final byte b) {
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String byteArrayToString(final byte[] b) {
        return byteArrayToString(b, "");
    }

    /**
     * For example, {0x0a, 0xff} with ":" gives "0a:ff", and an empty array gives "".
     */
    public static String byteArrayToString(final byte[] b, final String delimiter) {
        if (b.length == 0) {
            return "";
        } else {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i > 0) {
                    sb.append(delimiter);
                }
                sb.append(byteToHex(b[i]));
            }
            return sb.toString();
        }
    }

    public static String encodeMD5(String userIdToken) {
        return encodeMD5(userIdToken, false);
    }

    public static String encodeMD5(String userIdToken, boolean addPrefix) {
        if (addPrefix) {
            return encodeString("CLOUD-BACKUP@" + userIdToken, "MD5");
        } else {
            return encodeString(userIdToken, "MD5");
        }
    }

    public static String encodeString(final String value, final String algorithm) {
        // Null or empty input returns "" without hashing anything.
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                // An unknown algorithm name becomes an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            // getBytes() uses the platform default charset, which affects the hash of any
            // non-ASCII input.
            md.update(value.getBytes());
            return byteArrayToString(md.digest());
        }
    }
}
