/*
 * Asks the cloud service for a device's encrypted key material of a given key type, and returns
 * the key version plus, when client data was sent, the encrypted private key and its signature.
 * The blocking CloudRequester call is allowed only off the main thread. Every CloudRequester
 * exception passes through unchanged, and a response without the expected fields becomes
 * BadResponseException.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyDataFetcher {
    private Context context;
    private CloudRequester requester;

    public static class KeyData {
        /**
         * Null when no pubkey was sent, since the response is then read for the version only.
         */
        public String encryptedPrivateKey;
        public String sign;
        public int version;

        @Override
        public String toString() {
            return String.format("Version: %s, key: %s, sign: %s", this.version, this.encryptedPrivateKey, this.sign);
        }
    }

    public KeyDataFetcher(Context context) {
        this.context = context;
        // The requester and its client are fixed when this fetcher is constructed.
        this.requester = new CloudRequester(ApiClientHolder.getClient());
    }

    private HashMap<String, String> newParams() {
        return new HashMap<>();
    }

    private HashMap<String, List<String>> newHeaders() {
        return new HashMap<>();
    }

    public KeyData fetchKeyData(String fid, String pubkey, String aaid, String keyType) throws InterruptedException, IOException, CloudRequester.EncodingException, CloudRequester.ResponseException, CloudRequester.BadResponseException, CloudRequester.RetryException {
        // Checked before the local shortcut as well, so even requests answered without the network
        // fail on the main thread.
        checkNotMainThread();
        // Widevine and attestation keys without client data are answered locally with version 1.
        if (("widevine".equals(keyType) || "attestation".equals(keyType)) && TextUtils.isEmpty(pubkey)) {
            KeyData keyData = new KeyData();
            keyData.version = 1;
            return keyData;
        }
        HashMap<String, String> params = newParams();
        HashMap<String, List<String>> headers = newHeaders();
        params.put("fid", fid);
        // An empty or null pubkey is sent as an empty clientData. The aaid parameter is left out
        // entirely when it is empty.
        params.put("clientData", TextUtils.isEmpty(pubkey) ? "" : pubkey);
        if (!TextUtils.isEmpty(aaid)) {
            params.put("aaid", aaid);
        }
        params.put("keyType", keyType);
        // No headers are added; the empty map only satisfies the requester's non-null check.
        JSONObject result = this.requester.request(this.context, "https://", "api.service.example", "/mic/find/v4/anonymous/device/externalkey", "GET", params, headers);
        KeyData keyData = new KeyData();
        try {
            // "data.version" is required in every case. A missing field raises JSONException,
            // which is reported with the whole response.
            JSONObject data = result.getJSONObject("data");
            keyData.version = data.getInt("version");
            // Key and signature are required only when client data was sent; otherwise they stay
            // null.
            if (!TextUtils.isEmpty(pubkey)) {
                keyData.encryptedPrivateKey = data.getString("encryptedPrivateKey");
                keyData.sign = data.getString("sign");
            }
            return keyData;
        } catch (JSONException e) {
            throw new CloudRequester.BadResponseException("Bad key data. ", result);
        }
    }

    private static void checkNotMainThread() {
        // Compares the main looper's thread with the calling thread rather than comparing loopers,
        // so it also works on threads that have no looper.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException("Methods can not be called in the main thread. ");
        }
    }
}
