/*
 * Fetches a provisioned key from a fixed HTTPS endpoint with a GET request through
 * AlipayProvisionRequestManager, built on the shared client from AlipayProvisionHttpClient. key
 * must run off the main thread. It sends the fid, client data, optional aaid and key type, and
 * fills an AlipayKey from the reply's "data" object.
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

public class AlipayProvisionServerProtocol {

    /**
     * Holds one key reply; encryptedPrivateKey and sign stay null unless key was given a non-empty
     * deviceAgent.
     */
    public static class AlipayKey {

        @Override
        public String toString() {
            return String.format("Version: %s, key: %s, sign: %s", version, encryptedPrivateKey,
                    sign);
        }

        public int version;

        public String encryptedPrivateKey;

        public String sign;
    }

    private Context mCtx;

    private AlipayProvisionRequestManager mRequestManager;

    public AlipayProvisionServerProtocol(Context ctx) {
        mCtx = ctx;
        mRequestManager = new AlipayProvisionRequestManager(AlipayProvisionHttpClient.get());
    }

    /**
     * Both default builders return new empty maps, so requests carry only the arguments key adds
     * and no headers.
     */
    private HashMap<String, List<String>> getDefaultHeaders() {
        HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
        return headers;
    }

    private HashMap<String, String> getDefaultArgs() {
        HashMap<String, String> args = new HashMap<String, String>();
        return args;
    }

    public AlipayKey key(String fid, String deviceAgent, String aaid, String keyType)
            throws InterruptedException, IOException,
            AlipayProvisionRequestManager.RequestPrepareException,
            AlipayProvisionRequestManager.RequestException,
            AlipayProvisionRequestManager.BadResponseException,
            AlipayProvisionRequestManager.OperationFailedException {
        // Throws IllegalStateException on the main thread, since the request blocks on network I/O
        // and may sleep between attempts.
        checkNotRunInMainThread();

        // With key type "widevine" and no device agent, no request is made: the result is version
        // 1 with a null key and sign.
        if ("widevine".equals(keyType) && TextUtils.isEmpty(deviceAgent)) {
            AlipayKey key = new AlipayKey();
            key.version = 1;
            return key;
        }

        HashMap<String, String> args = getDefaultArgs();
        HashMap<String, List<String>> headers = getDefaultHeaders();

        args.put("fid", fid);
        // clientData is always sent, as an empty string when deviceAgent is empty, while aaid is
        // left out entirely when empty.
        args.put("clientData", TextUtils.isEmpty(deviceAgent) ? "" : deviceAgent);
        if (!TextUtils.isEmpty(aaid)) {
            args.put("aaid", aaid);
        }
        args.put("keyType", keyType);

        // ONLY Support GET for now
        String protocol = "https://";
        final String host = "api.keyprovision.example";
        final String basePath = "/mic/find/v4/anonymous/device/externalkey";
        String method = "GET";

        JSONObject response = mRequestManager.request(mCtx, protocol, host, basePath, method, args,
                headers);

        AlipayKey key = new AlipayKey();

        try {
            // A missing data object or version, or, when deviceAgent was given, a missing key or
            // sign, becomes BadResponseException carrying the whole reply.
            JSONObject keyObject = response.getJSONObject("data");
            key.version = keyObject.getInt("version");
            if (!TextUtils.isEmpty(deviceAgent)) {
                key.encryptedPrivateKey = keyObject.getString("encryptedPrivateKey");
                key.sign = keyObject.getString("sign");
            }
        } catch (JSONException ee) {
            throw new AlipayProvisionRequestManager.BadResponseException("Bad key data. ", response);
        }
        return key;
    }

    private static void checkNotRunInMainThread() {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException("Methods can not be called in the main thread. ");
        }
    }
}
