package cloudkey;

import android.content.Context;

import appkeymodel.AppKeyInfo;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's app keys on the key server, each encrypted with the account's master key, so the
 * account's other devices get the same keys.
 */
public class CloudKeyClient {
    static final String URL = "https://keybag.api.example/mic/keybag/v1/user/appkey";
    static final String LIST_URL = "https://keybag.api.example/mic/keybag/v1/user/appkeys";

    public CloudKeyClient(Context context) {
        Request.init(context);
    }

    /** The given version of the key, the newest for version 0; null when the server has none. */
    public AppKeyInfo getAppKey(String appId, String nameSpace, long version) throws CloudKeyException {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("nameSpace", nameSpace);
        params.put("version", String.valueOf(version));
        JSONObject data = call(false, URL, params);
        try {
            JSONObject key = data.optJSONObject("appKey");
            return key == null ? null : AppKeyInfo.fromJson(key);
        } catch (JSONException e) {
            throw new CloudKeyException("bad app key: " + e.getMessage(), e);
        }
    }

    /** Every app key of the account. */
    public java.util.List<AppKeyInfo> getAppKeys() throws CloudKeyException {
        org.json.JSONArray keys = call(false, LIST_URL, new HashMap<>()).optJSONArray("appKeys");
        java.util.List<AppKeyInfo> list = new java.util.ArrayList<>();
        try {
            for (int i = 0; keys != null && i < keys.length(); i++) {
                list.add(AppKeyInfo.fromJson(keys.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new CloudKeyException("bad app key: " + e.getMessage(), e);
        }
        return list;
    }

    /** Stores the key as the next version of the namespace; returns it with that version. */
    public AppKeyInfo uploadAppKey(AppKeyInfo info) throws CloudKeyException {
        Map<String, String> params = new HashMap<>();
        params.put("appId", info.appId);
        params.put("nameSpace", info.nameSpace);
        params.put("key", info.encryptedKey);
        params.put("iv", info.iv);
        try {
            return AppKeyInfo.fromJson(call(true, URL, params).getJSONObject("appKey"));
        } catch (JSONException e) {
            throw new CloudKeyException("bad app key: " + e.getMessage(), e);
        }
    }

    private static JSONObject call(boolean post, String url, Map<String, String> params) throws CloudKeyException {
        try {
            String body = post ? Request.securePost(url, params) : Request.secureGet(url, params);
            JSONObject answer = new JSONObject(body);
            if (answer.getInt("code") != 0) {
                throw new CloudKeyException("app key request failed: " + answer.optString("description"), null);
            }
            JSONObject data = answer.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (IOException | GeneralSecurityException | CloudServerException | JSONException e) {
            throw new CloudKeyException("app key request failed: " + e, e);
        }
    }

    public static class CloudKeyException extends Exception {
        public CloudKeyException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
