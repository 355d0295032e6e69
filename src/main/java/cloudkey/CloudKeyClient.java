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

    /**
     * The newest key of each namespace of the app, made where the server has none (or always, with
     * renew): 32 random bytes encrypted under the account's master key, stored on the server first.
     */
    public static java.util.List<AppKeyInfo> generateAppKeys(Context context, String userId, String appId,
            java.util.Set<String> nameSpaces, boolean renew) {
        velvator.format.AesCbcCipher masterKey = masterkey.MasterKeyUtils.getMasterKeyMaterial(context, userId);
        CloudKeyClient client = new CloudKeyClient(context);
        java.util.List<AppKeyInfo> keys = new java.util.ArrayList<>();
        try {
            for (String nameSpace : nameSpaces) {
                AppKeyInfo info = renew ? null : client.getAppKey(appId, nameSpace, 0);
                if (info == null) {
                    byte[] key = new byte[32];
                    new java.security.SecureRandom().nextBytes(key);
                    velvator.format.AesCbcCipher.CipherWithIv encryptor = masterKey.createEncryptor();
                    info = client.uploadAppKey(new AppKeyInfo(appId, nameSpace, 1,
                            android.util.Base64.encodeToString(encryptor.cipher.doFinal(key), android.util.Base64.NO_WRAP),
                            android.util.Base64.encodeToString(encryptor.iv, android.util.Base64.NO_WRAP)));
                }
                keys.add(info);
            }
        } catch (CloudKeyException | GeneralSecurityException | app.velvator.exception.VelvaTorException e) {
            throw new IllegalStateException("app keys of " + appId + " not made", e);
        }
        return keys;
    }

    /** Whether the account turned end-to-end encryption on: its master key is at the key server. Blocks on the network. */
    public static boolean isE2eeOpened(Context context, String appId, String userId)
            throws clouderror.CloudAuthException, network.CloudNetworkException {
        try {
            return !new core.MasterKeyManager(context).needCreateMasterKey();
        } catch (remote.RemoteRequestException e) {
            throw new network.CloudNetworkException("key server not reached", e);
        } catch (common.ServiceException e) {
            throw new clouderror.CloudAuthException("key server refused", e);
        }
    }

    /** Keeps, at sign-in, whether end-to-end encryption is on (Settings.Secure "e2ee_remote_open_status"). */
    public static void cacheRemoteStatusWhenLogIn(Context context) throws network.CloudNetworkException {
        android.accounts.Account account = miui.accounts.ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return;
        }
        try {
            android.provider.Settings.Secure.putInt(context.getContentResolver(), "e2ee_remote_open_status",
                    isE2eeOpened(context, "brivator", account.name) ? 1 : 0);
        } catch (clouderror.CloudAuthException e) {
            throw new network.CloudNetworkException("e2ee status not read", e);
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
