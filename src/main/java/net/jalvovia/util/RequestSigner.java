/*
 * Builds request signatures and nonces. sign joins the upper-cased method, the encoded path, the
 * key-sorted params and the secret with '&', then hashes the result through sha1. generateNonce
 * packs random bits together with a minute count.
 */
package net.jalvovia.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.TreeMap;

/**
 * 用于请求的签名
 */
public class RequestSigner {

    public static String sha1(String data) {
        return sha1WithFlags(data, Base64.NO_WRAP);
    }

    /**
     * Returns null for null input. Otherwise it returns the 20-byte SHA-1 digest of the UTF-8
     * bytes, Base64-encoded with the given flags; NO_WRAP gives 28 characters. If the digest or
     * the encoding fails, it throws IllegalStateException.
     */
    public static String sha1WithFlags(String data, int flags) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] bytes = digest.digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(bytes, flags);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        throw new IllegalStateException("failed to SHA1");
    }

    /**
     * 计算请求的签名
     *
     * @param path     请求路径，无需domain
     * @param params   请求参数【无需再encode】
     * @param security 签名用的security
     * @return 签名
     */
    public static String sign(String method, String path, Map<String, String> params, String security) {
        if (TextUtils.isEmpty(security)) {
            throw new InvalidParameterException("security is not nullable");
        }

        List<String> cps = new ArrayList<String>();
        if (method != null) {
            cps.add(method.toUpperCase());
        }
        if (path != null) {
            // Only the encoded path is kept, so "/a/b?x=1" contributes "/a/b" and drops the query
            // and fragment.
            Uri uri = Uri.parse(path);
            cps.add(uri.getEncodedPath());
        }

        if (params != null && !params.isEmpty()) {
            // The TreeMap sorts params by key, so the same params always produce the same string
            // whatever order the input map iterates in.
            TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
            for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
                cps.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
        }
        cps.add(security);

        // Example: method "get", path "/a", params {b=2, a=1}, secret "s" joins to
        // "GET&/a&a=1&b=2&s".
        StringBuilder strBuf = new StringBuilder();
        boolean hasPrev = false;
        for (String cp : cps) {
            if (hasPrev) {
                strBuf.append('&');
            }

            strBuf.append(cp);
            hasPrev = true;
        }

        return sha1(strBuf.toString());
    }

    /**
     * generate nonce
     */
    public static String generateNonce(long time) {

        // nonce
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        SecureRandom r = new SecureRandom();
        try {
            // Writes 8 random bytes, then 4 bytes holding time in whole minutes, which gives 12
            // bytes and 16 Base64 characters. For example, time 120000 gives minute value 2.
            dos.writeLong(r.nextLong());
            dos.writeInt((int) (time / 60000));
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
