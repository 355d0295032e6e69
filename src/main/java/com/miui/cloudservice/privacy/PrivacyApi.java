/*
 * Wraps the privacy server's policy calls and a separate privacy key check. fetchPolicy,
 * agreePolicy and uploadRevokeRecord each build a parameter map and go through request, which
 * sends it, turns transport errors, HTTP status and the JSON "code" into the three nested
 * exceptions, and hands back the "data" object. fetchPolicy parses that object into a
 * PrivacyPolicy, while agree and revoke ignore it. checkPrivacyKey uses HttpClient and its own
 * parsing instead, so it reports a non-zero code as HttpResponseException rather than
 * PrivacyApiException.
 */
package com.miui.cloudservice.privacy;

import android.content.Context;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

/**
 * The privacy server: the latest policy of a name, and the device's agreement to it. Answers are
 * {"code": 0, "data": {...}}; HTTP 429 means asked too often.
 */
public class PrivacyApi {
    private static final String URL_BASE = "https://privacy.vendor.example/api/v1/policy";
    private static final String URL_PRIVACY_KEY = "https://api.cloudsync.example/mic/privacy/v1/user/key/check";

    /**
     * The server could not be reached or refused the call: an I/O error, a status other than 200
     * or 429, or a non-zero "code". agreePolicy and uploadRevokeRecord also wrap
     * BadResponseException in it.
     */
    public static class PrivacyApiException extends Exception {
        public PrivacyApiException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Its message is the URL that was throttled, so callers can tell throttling apart from other
     * failures.
     */
    public static class TooFrequentException extends Exception {
        public TooFrequentException(String message) {
            super(message);
        }
    }

    /**
     * The answer arrived, but its JSON, or the policy inside it, could not be parsed.
     */
    public static class BadResponseException extends Exception {
        public BadResponseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static PrivacyPolicy fetchPolicy(Context context, String policyName, String deviceId)
            throws PrivacyApiException, TooFrequentException, BadResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("policyName", policyName);
        params.put("deviceId", deviceId);
        // Locale.toString gives forms such as "en_US" or "zh_CN".
        params.put("locale", Locale.getDefault().toString());
        JSONObject data = request("GET", URL_BASE + "/latest", params);
        try {
            // PrivacyPolicy.parse takes a string, so the data object is serialized again; an
            // answer without "data" reaches it as "{}".
            return PrivacyPolicy.parse(data.toString());
        } catch (JSONException e) {
            throw new BadResponseException("bad policy", e);
        }
    }

    public static void agreePolicy(Context context, String policyName, String deviceId, String domain,
            String version) throws PrivacyApiException, TooFrequentException {
        Map<String, String> params = new HashMap<>();
        params.put("policyName", policyName);
        params.put("deviceId", deviceId);
        params.put("domain", domain);
        params.put("version", version);
        // Only success matters here. A malformed body is rethrown as PrivacyApiException, so
        // callers handle just two exception types.
        try {
            request("POST", URL_BASE + "/agree", params);
        } catch (BadResponseException e) {
            throw new PrivacyApiException("bad answer to agreement", e);
        }
    }

    /** Records that the device withdrew its agreement to a policy's domain. */
    public static void uploadRevokeRecord(Context context, String policyName, String deviceId, String domain,
            String version) throws PrivacyApiException, TooFrequentException {
        Map<String, String> params = new HashMap<>();
        params.put("policyName", policyName);
        params.put("deviceId", deviceId);
        params.put("domain", domain);
        params.put("version", version);
        try {
            request("POST", URL_BASE + "/revoke", params);
        } catch (BadResponseException e) {
            throw new PrivacyApiException("bad answer to revocation", e);
        }
    }

    /**
     * Whether the signed-in account still holds the privacy key (its consent) of a group of
     * services, e.g. "BRIVATOR_ALL"; asked as the account.
     */
    public static Boolean checkPrivacyKey(String key) throws EncryptionException, BadPaddingException,
            IllegalBlockSizeException, IOException, BadResponseException, HttpResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        // This bypasses request, so no TooFrequentException is raised here; status handling is
        // left to HttpClient.
        String answer = HttpClient.get(URL_PRIVACY_KEY, params);
        try {
            JSONObject json = new JSONObject(answer);
            int code = json.getInt("code");
            // Here a non-zero code becomes HttpResponseException carrying the code and the
            // description, which is empty when absent.
            if (code != 0) {
                throw new HttpResponseException(code, json.optString("description"));
            }
            // A missing "data" object or a missing or non-boolean "pass" throws JSONException,
            // which becomes BadResponseException, so a normal return is never null.
            return json.getJSONObject("data").getBoolean("pass");
        } catch (JSONException e) {
            throw new BadResponseException("bad privacy key answer", e);
        }
    }

    private static JSONObject request(String method, String url, Map<String, String> params)
            throws PrivacyApiException, TooFrequentException, BadResponseException {
        SimpleRequest.StringContent content;
        try {
            // An IOException is wrapped as PrivacyApiException; the status and body are checked
            // below.
            content = SimpleRequest.send(method, url, params, null, null, null, null, null);
        } catch (IOException e) {
            throw new PrivacyApiException("request failed", e);
        }
        // Checked before the generic non-200 test so that throttling is not reported as an
        // ordinary failure.
        if (content.getCode() == 429) {
            throw new TooFrequentException(url);
        }
        if (content.getCode() != 200) {
            throw new PrivacyApiException("http " + content.getCode(), null);
        }
        try {
            JSONObject json = new JSONObject(content.getBody());
            // A missing "code" throws JSONException and so becomes BadResponseException. The
            // PrivacyApiException thrown just below is not a JSONException, so it passes through
            // the catch.
            int code = json.getInt("code");
            if (code != 0) {
                throw new PrivacyApiException("code " + code + ": " + json.optString("description"), null);
            }
            // A missing or non-object "data" gives an empty object, so callers never get null; for
            // example {"code":0} yields {}.
            return json.optJSONObject("data") != null ? json.getJSONObject("data") : new JSONObject();
        } catch (JSONException e) {
            throw new BadResponseException("bad json", e);
        }
    }
}
