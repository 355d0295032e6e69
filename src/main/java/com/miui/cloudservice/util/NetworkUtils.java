/*
 * Network helpers for cloud requests: connectivity checks, plus building and sending encrypted,
 * signed requests that carry the account's cookies. Parameter values are encrypted with the
 * token's security key through CloudCoder. They are signed over the method name, the url's raw
 * path and the parameter map, then appended to the url. The send path buffers any body, attaches
 * the cookie header, rejects any status other than 200 and decrypts the response body with the
 * same key.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import android.accounts.Account;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class NetworkUtils {
    public static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network, the result is the platform's TYPE_NONE value rather than a real
        // network type.
        int type = miui.cloud.net.ConnectivityManager.get_TYPE_NONE();
        if (info != null) {
            type = info.getType();
        }
        return type;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static void openWifiSettings(Context context) {
        startActivityByAction(context, Settings.ACTION_WIFI_SETTINGS);
    }

    private static void startActivityByAction(Context context, String action) {
        Intent intent = new Intent(action);
        context.startActivity(intent);
    }

    /**
     * The constant's name() is the method string that goes into the signature.
     */
    public enum HttpMethod {
        GET, POST
    }

    /** Whether the active network is Wi-Fi (the "Wi-Fi only" sync options ask this). */
    public static boolean checkWifiAvailability(Context context) {
        // Requires both a connected-or-connecting active network and that network being Wi-Fi.
        return isNetworkConnected(context) && isWifiConnected(context);
    }

    /** A parameter value of a secure request: encrypted with the token's security key. */
    public static String encodeData(String security, String data)
            throws IllegalBlockSizeException, BadPaddingException {
        try {
            return CloudCoder.encrypt(security, data);
        } catch (GeneralSecurityException e) {
            // IllegalBlockSizeException has no constructor that takes a cause, so initCause
            // attaches the original exception.
            IllegalBlockSizeException ex = new IllegalBlockSizeException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    /** The signature parameter over the (already encoded) parameters of a request to url. */
    public static String getSignature(HttpMethod method, String url, List<NameValuePair> params, String security) {
        // A HashMap keeps only the last value for a repeated name, so a duplicate parameter is
        // signed only once.
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        String path = URI.create(url).getRawPath();
        // If the url has no path component, getRawPath gives null and "/" is signed instead; the
        // query is never part of the signed path.
        return CloudCoder.generateSignature(method.name(), path == null ? "/" : path, map, security);
    }

    public static String appendUrl(String url, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder(url);
        for (NameValuePair pair : params) {
            // The separator is '?' until the builder holds one, then '&', so a url that already
            // has a query continues it; e.g. "/list" with a=1 and b="x y" gives "/list?a=1&b=x+y".
            sb.append(sb.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Puts the sync tags just pushed as "filterTag", so the next pull skips them. */
    public static void addFilterTagsToParams(String url, Map<String, String> params, String security,
            Set<String> filterTags) {
        // A null or empty set leaves params untouched; otherwise the tags are joined with commas
        // in the set's iteration order.
        if (filterTags != null && !filterTags.isEmpty()) {
            params.put("filterTag", android.text.TextUtils.join(",", filterTags));
        }
    }

    public static Map<String, String> getCookiesAsMap(Account account, ExtendedAuthToken extToken) {
        // LinkedHashMap keeps userId ahead of serviceToken, so getCookies builds "userId=<name>;
        // serviceToken=<token>"; the values go in unescaped.
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        cookies.put("userId", account.name);
        cookies.put("serviceToken", extToken.authToken);
        return cookies;
    }

    public static Header getCookies(Account account, ExtendedAuthToken extToken) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : getCookiesAsMap(account, extToken).entrySet()) {
            // "; " is placed only between pairs, never before the first.
            sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return new BasicHeader("Cookie", sb.toString());
    }

    /** GETs the signed url and returns the decrypted answer; a status other than 200 is thrown. */
    public static String httpGetRequestWithDecodeData(String url, Header cookies, String security)
            throws IOException, IllegalBlockSizeException, BadPaddingException, MiCloudServerException {
        return sendWithDecodeData("GET", url, null, cookies, security);
    }

    public static String httpPostRequestWithDecodeData(String url, HttpEntity entity, Header cookies,
            String security) throws IOException, IllegalBlockSizeException, BadPaddingException,
            MiCloudServerException {
        return sendWithDecodeData("POST", url, entity, cookies, security);
    }

    private static String sendWithDecodeData(String method, String url, HttpEntity entity, Header cookies,
            String security) throws IOException, IllegalBlockSizeException, BadPaddingException,
            MiCloudServerException {
        byte[] body = null;
        String contentType = null;
        if (entity != null) {
            // The whole entity is copied into memory so it can be sent as a byte array; its
            // content type goes with it when the entity declares one.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            body = out.toByteArray();
            contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        }
        Map<String, String> headers = new HashMap<String, String>();
        if (cookies != null) {
            headers.put(cookies.getName(), cookies.getValue());
        }
        SimpleRequest.StringContent content = SimpleRequest.send(method, url, null, null, headers, body,
                contentType, null);
        // The status code is checked before the body is decrypted and is carried in the thrown
        // exception.
        if (content.getCode() != 200) {
            throw new MiCloudServerException(content.getCode());
        }
        try {
            return CloudCoder.decrypt(security, content.getBody());
        } catch (GeneralSecurityException e) {
            // A decryption failure is rethrown as BadPaddingException, with the original kept as
            // the cause.
            BadPaddingException ex = new BadPaddingException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
}
