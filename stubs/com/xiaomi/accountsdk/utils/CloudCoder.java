// Stand-in for the account SDK's codec com.xiaomi.accountsdk.utils.CloudCoder (also imported as
// miui.net.CloudCoder and com.xiaomi.micloudsdk.utils.CloudCoder): digests, the RC4 parameter codec
// and the AES codec and signature of secure requests, done with javax.crypto. The local cloud
// server (stubs/localserver) decodes with the same methods.
package com.xiaomi.accountsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudCoder {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Lower-case hex SHA-1 of the data. */
    public static String getDataSha1Digest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL-safe Base64 of the SHA-1 of a device or SIM id, so the id itself never leaves the device. */
    public static String hashDeviceInfo(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RC4 cipher over the key; mode is Cipher.ENCRYPT_MODE (1) or DECRYPT_MODE (2). */
    public static Cipher newRC4Cipher(byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(mode, new SecretKeySpec(key, "RC4"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the value RC4-encrypted with the (Base64) security key. */
    public static String encodeString(String security, String value, String charset) {
        try {
            byte[] plain = value.getBytes(charset);
            return Base64.getEncoder().encodeToString(
                    newRC4Cipher(Base64.getDecoder().decode(security), Cipher.ENCRYPT_MODE).doFinal(plain));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decodeString(String security, String encoded, String charset) {
        try {
            byte[] plain = newRC4Cipher(Base64.getDecoder().decode(security), Cipher.DECRYPT_MODE)
                    .doFinal(Base64.getDecoder().decode(encoded));
            return new String(plain, charset);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A new random security key (Base64 of 16 bytes), as the server hands out with a service token. */
    public static String newSecurity() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private static SecretKeySpec aesKey(String security) throws GeneralSecurityException {
        byte[] key;
        try {
            key = Base64.getDecoder().decode(security);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("security is not Base64", e);
        }
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new GeneralSecurityException("bad security key length " + key.length);
        }
        return new SecretKeySpec(key, "AES");
    }

    /** Base64 of IV followed by the AES/CBC/PKCS5 cipher text of the UTF-8 text. */
    public static String encrypt(String security, String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(security), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String security, String encoded) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(encoded.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        if (in.length < 32) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(security), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * Signature of a secure request: Base64 SHA-1 of "METHOD&path&k=v&...&security" over the
     * (already encrypted) parameters in key order.
     */
    public static String generateSignature(String method, String path, Map<String, String> params,
            String security) {
        StringBuilder sb = new StringBuilder(method.toUpperCase()).append('&').append(path);
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append('&').append(security);
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
