/*
 * Keeps a Passpoint key in the Android keystore in step with the cloud server. updateKey first
 * fetches only the server's key version. When that differs from the stored version, or when a
 * progress callback is given, it does the following. It creates a fresh RSA wrapping key under the
 * alias "security" and signs a request carrying the hex public key. The server's encrypted private
 * key comes back, is imported as the wrapped entry "wifiPasspoint", and its version is saved.
 * Every failure becomes a result code and a retry delay, and updateKey returns that delay to the
 * store's scheduler.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.SecureKeyImportUnavailableException;
import android.security.keystore.WrappedKeyEntry;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;
import com.miui.cloudservice.stat.StatReporter;

import vendor.cloud.security.signature.SignatureUtils;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;
import miui.net.ConnectivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PasspointKeyProvider implements KeyInfo {
    /**
     * Shared zero-length result for null or empty hex input and for a failed signature digest.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Parsed server reply. encryptedPrivateKey is filled only when the request carried both a
     * public key and a signature; otherwise it stays null.
     */
    public static class ServerKeyData {
        public String encryptedPrivateKey;
        public int version;

        @Override
        public String toString() {
            return String.format("Version: %s, key: %s", this.version, this.encryptedPrivateKey);
        }
    }

    private Context context;
    /**
     * Holds the pair most recently generated in updateKey.
     */
    private KeyPair keyPair;
    private KeyRecordStore manager;
    private CloudRequester requestClient;

    public PasspointKeyProvider(KeyRecordStore manager, Context context) {
        this.manager = manager;
        this.context = context;
        this.requestClient = new CloudRequester(ApiClientHolder.getClient());
    }

    /**
     * Throws IllegalStateException on the main thread; fetchKeyData calls it before making its
     * network request.
     */
    private static void checkNotMainThread() {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException("Methods can not be called in the main thread. ");
        }
    }

    /**
     * Removes any earlier "security" key so a new pair can be generated under the same alias; any
     * exception is only printed and generation goes on.
     */
    private void deleteKeyEntry() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);
            keyStore.deleteEntry("security");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private KeyPair generateKeyPair() throws Exception {
        deleteKeyEntry();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // The key's validity starts one day ago (86400000 ms). Origination ends one day ahead, and
        // consumption ends three days ahead (259200000 ms = 3 × 86400000).
        Date start = new Date(System.currentTimeMillis() - 86400000);
        Date end = new Date(System.currentTimeMillis() + 86400000);
        Date consumptionEnd = new Date(System.currentTimeMillis() + 259200000);
        // Wrap-key purpose with SHA-256, OAEP padding and ECB matches the "RSA/ECB/OAEPPadding"
        // transformation that loadKeyIntoStore uses when importing with this alias.
        kpg.initialize(((new KeyGenParameterSpec.Builder("security", KeyProperties.PURPOSE_WRAP_KEY).setDigests(new String[]{"SHA-256"})).setKeyValidityStart(start)).setKeyValidityForOriginationEnd(end).setKeyValidityForConsumptionEnd(consumptionEnd).setEncryptionPaddings(new String[]{"OAEPPadding"}).setBlockModes(new String[]{"ECB"}).build());
        return kpg.generateKeyPair();
    }

    private HashMap<String, String> newStringMap() {
        return new HashMap();
    }

    private HashMap<String, List<String>> newListMap() {
        return new HashMap();
    }

    @Override
    public long updateKey(int reason, ProgressCallback progressCallback) {
        int result;
        // Retry delay in milliseconds; one day unless a failure asks for an earlier retry.
        long delay = DateUtils.DAY_IN_MILLIS;
        try {
            // A non-null callback skips both the connectivity check here and the version
            // comparison below, so that caller always gets a full download.
            if (progressCallback != null || ConnectivityHelper.getInstance().isNetworkConnected()) {
                String fid = KeyStoreService.getInstance().getFid();
                XLogger.log(String.format("downloadKey start passpoint"));
                // The first request sends no public key or signature, so only the server's version
                // comes back.
                ServerKeyData keyData = fetchKeyData(fid, null, null);
                int version = getVersion();
                XLogger.log(String.format("local version: %s, server version: %s", version, keyData.version));
                // Automatic runs stop here when the versions match and ask for the next check in
                // two days (172800000 ms).
                if (progressCallback == null && keyData.version == version) {
                    XLogger.log("Version match. Do nothing. ");
                    return 172800000;
                } else {
                    this.keyPair = generateKeyPair();
                    String publicKeyHex = bytesToHex(this.keyPair.getPublic().getEncoded());
                    Map<String, String> params = newStringMap();
                    params.put("cloudsp_fid", fid);
                    params.put("cloudsp_encrypt", TextUtils.isEmpty(publicKeyHex) ? "" : publicKeyHex);
                    params.put("cloudsp_keyType", "passpoint");
                    // buildSignature returns an empty array on failure, which becomes an empty
                    // sign and is caught by the check below.
                    String sign = bytesToHex(buildSignature(params)).toLowerCase();
                    // Any missing piece ends the attempt with -10009 before the second request,
                    // keeping the one-day delay.
                    if (TextUtils.isEmpty(fid) || TextUtils.isEmpty(publicKeyHex) || TextUtils.isEmpty(sign)) {
                        XLogger.loge("Empty client data. ");
                        result = -10009;
                    } else {
                        // The second request, now with the public key and the signature, returns
                        // the encrypted private key along with the version.
                        keyData = fetchKeyData(fid, publicKeyHex, sign);
                        XLogger.log("Got new key. ", keyData.toString());
                        result = saveAndReload(keyData, "security");
                        if (result == 0) {
                            // The update time, like the version, is saved only when the import
                            // succeeded.
                            this.manager.saveUpdateTime(getName(), System.currentTimeMillis());
                        }
                        XLogger.log("reloaded. ", result);
                    }
                }
            } else {
                // With no network on an automatic run, the next try is in a day, with no stat
                // event and no change to the retry counter.
                return DateUtils.DAY_IN_MILLIS;
            }
        } catch (SecureKeyImportUnavailableException e) {
            XLogger.loge(e);
            result = -10006;
        } catch (RemoteException e) {
            result = -10002;
            XLogger.loge(e);
        } catch (InterruptedException e) {
            result = -10003;
            XLogger.loge(e);
        } catch (IOException e) {
            result = -10004;
            // I/O errors retry in five minutes (300000 ms).
            delay = 300000;
            XLogger.loge(e);
        } catch (CloudRequester.ResponseException e) {
            result = -10005;
            XLogger.loge(e);
            // Only an unavailable service retries in five minutes; other response errors wait a
            // day.
            if (e.getCause() instanceof CloudRequester.ServiceUnavailableException) {
                delay = 300000;
            } else {
                delay = DateUtils.DAY_IN_MILLIS;
            }
        } catch (CloudRequester.EncodingException e) {
            XLogger.loge(e);
            result = -10006;
        } catch (CloudRequester.BadResponseException e) {
            result = -10007;
            XLogger.loge(e);
            delay = DateUtils.DAY_IN_MILLIS;
        } catch (CloudRequester.RetryException e) {
            result = -10008;
            XLogger.loge(e);
            // The server's retryAfter is in seconds, so 120 gives 120000 ms; zero or less falls
            // back to five minutes.
            if (e.retryAfter > 0) {
                delay = ((long) e.retryAfter) * 1000;
            } else {
                delay = 300000;
            }
        } catch (Exception e) {
            result = -10001;
            XLogger.loge(e);
            delay = DateUtils.DAY_IN_MILLIS;
        }
        String eventId;
        // The outcome code is recorded as a stat event named after the device and this provider.
        if (result != -10000) {
            eventId = "key_keystore_" + Build.DEVICE + "_" + getName();
            Map<String, String> logParams = new HashMap();
            logParams.put("param_keystore_error", String.valueOf(result));
            StatReporter.recordEventWithParams("category_keystore", eventId, logParams);
        }
        // Delays shorter than a day count toward the store's limit of 30 retries; past it, the
        // delay is raised to a day. A delay of a day or more does not touch the counter.
        if (delay < DateUtils.DAY_IN_MILLIS && this.manager.exceedsRetryLimit(getName())) {
            delay = DateUtils.DAY_IN_MILLIS;
        }
        if (progressCallback != null) {
            // The callback gets the same code that was recorded, while the return value is the
            // delay.
            progressCallback.onProgress(result);
        }
        return delay;
    }

    @Override
    public long getUpdateTime() {
        return this.manager.getUpdateTime(getName());
    }

    @Override
    public boolean isFidoSupported() {
        boolean ret = false;
        // Never supported on international builds.
        if (miui.os.Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        try {
            // Only a property value of exactly 1 enables the provider; an unset property reads as
            // 0, and any lookup error counts as unsupported.
            int isLocalEnabled = SystemProperties.getInt("ro.vendor.net.enable_passpoint_r1", 0);
            if (isLocalEnabled == 1) {
                ret = true;
            }
            return ret;
        } catch (IllegalArgumentException e) {
            XLogger.loge("IllegalArgumentException.");
            return false;
        } catch (Exception e) {
            XLogger.loge(e);
            return false;
        }
    }

    @Override
    public int getVersion() {
        // Returns 0 until the first successful import stores the server's version.
        return this.context.getSharedPreferences("wifi_passpoint", Context.MODE_PRIVATE).getInt("key_version", 0);
    }

    public ServerKeyData fetchKeyData(String fid, String publicKeyHex, String sign) throws InterruptedException, IOException, CloudRequester.EncodingException, CloudRequester.ResponseException, CloudRequester.BadResponseException, CloudRequester.RetryException {
        checkNotMainThread();
        Map<String, String> params = newStringMap();
        Map<String, List<String>> headers = newListMap();
        params.put("cloudsp_fid", fid);
        // A null or empty key and sign are sent as empty strings, so both requests carry the same
        // three cloudsp_ fields plus sign.
        params.put("cloudsp_encrypt", TextUtils.isEmpty(publicKeyHex) ? "" : publicKeyHex);
        params.put("cloudsp_keyType", "passpoint");
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        params.put("sign", sign);
        JSONObject json = this.requestClient.request(this.context, "https://", "find.api.service.example", "/mic/find/v4/anonymous/device/appkey", "POST", params, headers);
        ServerKeyData keyData = new ServerKeyData();
        try {
            JSONObject data = json.getJSONObject("data");
            keyData.version = data.getInt("version");
            // encryptedPrivateKey is read only for the signed request, so the version-only reply
            // does not need to contain it.
            if (!(TextUtils.isEmpty(publicKeyHex) || TextUtils.isEmpty(sign))) {
                keyData.encryptedPrivateKey = data.getString("encryptedPrivateKey");
            }
            return keyData;
        } catch (JSONException e) {
            // A missing data object or field surfaces as BadResponseException, which updateKey
            // maps to -10007 with a one-day delay.
            throw new CloudRequester.BadResponseException("Bad key data. ", json);
        }
    }

    // Signs the request method, path and the sorted "cloudsp_" parameters.
    private static byte[] buildSignature(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("POST&");
        sb.append("/mic/find/v4/anonymous/device/appkey");
        // TreeMap sorts the keys as cloudsp_encrypt, cloudsp_fid, cloudsp_keyType. With key hex
        // "ab" and fid "7", the signed text is
        // POST&/mic/find/v4/anonymous/device/appkey&cloudsp_encrypt=ab&cloudsp_fid=7&cloudsp_keyType=passpoint.
        Map<String, String> itemTree = new TreeMap(params);
        for (Map.Entry<String, String> item : itemTree.entrySet()) {
            if (item.getKey().startsWith("cloudsp_")) {
                sb.append("&" + item.getKey() + "=" + item.getValue());
            }
        }
        try {
            return SignatureUtils.digest(sb.toString().getBytes("UTF-8"), true);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_BYTES;
        }
    }

    /**
     * The downloaded flag is stored even when the import failed; the version only on success, so a
     * failed import is fetched again on the next automatic check. The import result is returned
     * unchanged.
     */
    private int saveAndReload(ServerKeyData keyData, String uid) {
        int result = loadKeyIntoStore(keyData.encryptedPrivateKey, uid);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("wifi_passpoint", Context.MODE_PRIVATE).edit();
        if (result == 0) {
            editor.putInt("key_version", keyData.version);
        }
        editor.putBoolean("has_key_downloaded", true);
        editor.commit();
        return result;
    }

    private int loadKeyIntoStore(String encyptedKey, String uid) {
        // A null or empty key decodes to an empty array, which is still passed to the import.
        byte[] keyData = hexToBytes(encyptedKey);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(uid, KeyProperties.PURPOSE_WRAP_KEY).setDigests(new String[]{"SHA-256"}).build();
            // The downloaded bytes are unwrapped with the key whose alias is uid and stored under
            // the alias "wifiPasspoint"; any exception returns -10009.
            keyStore.setEntry("wifiPasspoint", new WrappedKeyEntry(keyData, uid, "RSA/ECB/OAEPPadding", keySpec), null);
        } catch (Exception e) {
            e.printStackTrace();
            return -10009;
        }
        return 0;
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return EMPTY_BYTES;
        }
        if (hex.equals("")) {
            return EMPTY_BYTES;
        }
        // Upper-casing lets lower-case digits match "0123456789ABCDEF" in hexCharToByte.
        hex = hex.toUpperCase();
        // An odd trailing character is dropped, so "abc" decodes to the single byte 0xAB.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) (((hexCharToByte(hexChars[i * 2]) << 4) | hexCharToByte(hexChars[(i * 2) + 1])) & 255);
        }
        return d;
    }

    public static byte hexCharToByte(char ch) {
        // Returns -1 for any character outside 0-9 and A-F.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Masking with 255 maps negative bytes to 0-255, and a single digit gets a leading
            // zero, so {0x0A, (byte) 0xFF} gives "0aff".
            String hv = Integer.toHexString(bytes[i] & 255);
            if (hv.length() == 1) {
                hv = "0" + hv;
            }
            hex.append(hv);
        }
        return hex.toString();
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_passpoint;
    }

    @Override
    public String getName() {
        return "passpoint";
    }

    @Override
    public boolean isAvailable() {
        // Always reports available; whether the provider is registered at all is decided by
        // isFidoSupported.
        return true;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }
}
