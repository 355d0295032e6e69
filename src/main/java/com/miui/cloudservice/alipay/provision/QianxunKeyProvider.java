/*
 * Downloads a wrapped private key of type "qianxun" from a cloud endpoint and imports it into
 * AndroidKeyStore, keeping its version in the "high_precise_position" preferences. updateKey
 * drives the flow: an unsigned fetchKeyData call learns the server version, and an automatic run
 * stops if it equals the stored one. Otherwise generateKeyPair creates an RSA wrapping key under
 * "security_hpp", signRequest signs its hex public key, a second fetch sends both, and storeKey
 * imports the returned key. Each run maps its outcome to a status code, reports it to statistics
 * and the optional callback, and returns the delay before the next attempt.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.content.SharedPreferences;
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
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import vendor.cloud.security.signature.SignatureUtils;

public class QianxunKeyProvider implements KeyInfo {

    private KeyRecordStore provider;
    private CloudRequester keyServerClient;

    /**
     * Shared empty result of hexToBytes for empty input and of signRequest on failure; an empty
     * signature makes updateKey stop with -10009.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    private Context context;
    /**
     * Wrapping key pair from the latest updateKey run, replaced on each run that gets past the
     * version check.
     */
    private KeyPair keyPair;

    public QianxunKeyProvider(KeyRecordStore provider, Context context) {
        this.provider = provider;
        this.context = context;
        keyServerClient = new CloudRequester(ApiClientHolder.getClient());
    }

    private void saveEncryptedAccount(String encryptedAccount) {
        SharedPreferences sp = context.getSharedPreferences("high_precise_position",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("encryptedAccount", encryptedAccount);
        editor.apply();
    }

    /**
     * Runnable wrapper so updateKey can write the account string on a separate thread.
     */
    public class SaveAccountTask implements Runnable {
        private String encryptedAccount;

        public SaveAccountTask(String encryptedAccount) {
            this.encryptedAccount = encryptedAccount;
        }

        @Override
        public void run() {
            saveEncryptedAccount(encryptedAccount);
        }
    }

    /**
     * key holds hex text; key and extraData are filled only by a fetch that sent both an encrypted
     * key and a signature, and stay null otherwise.
     */
    public static class KeyData {
        public String key;
        public int version;
        public String extraData;

        @Override
        public String toString() {
            try {
                // A null extraData makes getBytes throw, so the catch returns an empty string.
                return String.format("Version: %s, key: %s, extraData: %s", version, key,
                        new String(extraData.getBytes("UTF-8"), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    private static void assertNotMainThread() {
        // Compares the main looper's thread with the caller's, since fetchKeyData blocks on
        // network I/O.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException("Methods can not be called in the main thread. ");
        }
    }

    private void deleteKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with no stream before use; any failure while deleting
            // is printed and ignored, so key generation still goes ahead.
            keyStore.load(null, null);
            keyStore.deleteEntry("security_hpp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private KeyPair generateKeyPair() throws Exception {
        // Removes the previous "security_hpp" entry so the new pair takes that alias.
        deleteKey();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        // Validity window around the current time T: valid from T minus one day, for encryption
        // until T plus one day, and for decryption, here the unwrap in importKey, until T plus
        // three days.
        Date start = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        Date originationEnd = new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        Date consumptionEnd = new Date(System.currentTimeMillis() + 3 * DateUtils.DAY_IN_MILLIS);
        // SHA-256 digest, OAEP padding and ECB mode match the "RSA/ECB/OAEPPadding" transformation
        // importKey uses to unwrap with this key.
        keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("security_hpp",
                KeyProperties.PURPOSE_WRAP_KEY)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setKeyValidityStart(start)
                .setKeyValidityForOriginationEnd(originationEnd)
                .setKeyValidityForConsumptionEnd(consumptionEnd)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .build());
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Works in two modes: with no encrypted key or sign, both are sent as empty strings and only
     * version is read; with both present, encryptedPrivateKey and extraData are read as well.
     */
    public KeyData fetchKeyData(String fid, String encryptedAESKey, String sign, String keyType)
            throws InterruptedException, IOException, CloudRequester.EncodingException,
            CloudRequester.ResponseException, CloudRequester.BadResponseException,
            CloudRequester.RetryException {
        assertNotMainThread();
        HashMap<String, String> parameters = createStringMap();
        HashMap<String, List<String>> headers = createListMap();
        XLogger.log(String.format("hp fid1 is : " + fid));
        parameters.put("cloudsp_fid", fid);
        parameters.put("cloudsp_encrypt", TextUtils.isEmpty(encryptedAESKey) ? "" : encryptedAESKey);
        parameters.put("cloudsp_keyType", keyType);
        parameters.put("sign", TextUtils.isEmpty(sign) ? "" : sign);

        JSONObject responseJson = keyServerClient
                .request(context, "https://", "keyhost.example",
                        "/mic/find/v4/anonymous/device/appkey", "POST", parameters, headers);

        QianxunKeyProvider.KeyData keyData = new QianxunKeyProvider.KeyData();
        try {
            XLogger.debug("hpp got from cloud server: ", responseJson.toString(4));

            // A missing data object or field raises JSONException, which becomes a
            // BadResponseException carrying the whole response.
            JSONObject data = responseJson.getJSONObject("data");
            keyData.version = data.getInt("version");
            if (!TextUtils.isEmpty(encryptedAESKey) && !TextUtils.isEmpty(sign)) {
                keyData.key = data.getString("encryptedPrivateKey");
                keyData.extraData = data.getString("extraData");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CloudRequester.BadResponseException("Bad key data. ", responseJson);
        }

        return keyData;
    }

    // Signs the request line built from the sorted "cloudsp_" parameters.
    private static byte[] signRequest(Map<String, String> parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("POST").append("&").append("/mic/find/v4/anonymous/device/appkey");

        // A TreeMap orders the keys so the string is deterministic; for updateKey's three
        // parameters it reads
        // POST&/mic/find/v4/anonymous/device/appkey&cloudsp_encrypt=<hex>&cloudsp_fid=<fid>&cloudsp_keyType=qianxun,
        // and keys without the cloudsp_ prefix are left out.
        Map<String, String> sortedParameters = new TreeMap<String, String>(parameters);
        for (Map.Entry<String, String> entry : sortedParameters.entrySet()) {
            if (entry.getKey().startsWith("cloudsp_")) {
                stringBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        try {
            // Any signing error is printed and turned into EMPTY_BYTES rather than thrown.
            return SignatureUtils.sign(stringBuilder.toString().getBytes("UTF-8"), true);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_BYTES;
        }
    }

    /**
     * The downloaded flag is saved even if the import failed; the version is saved only on
     * success, so a failed import is fetched again on the next automatic check.
     */
    private int storeKey(QianxunKeyProvider.KeyData keyData, String alias) {

        // importKey returns 0 on success or -10009 on any keystore error, and that value is passed
        // back unchanged.
        int status = importKey(keyData.key, alias);

        SharedPreferences sp = context.getSharedPreferences("high_precise_position",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (status == 0) {
            editor.putInt("key_version", keyData.version);
        }
        editor.putBoolean("has_key_downloaded", true);
        editor.apply();

        return status;
    }

    private int importKey(String key, String alias) {
        byte[] keyMaterial;
        keyMaterial = QianxunKeyProvider.hexToBytes(key);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_WRAP_KEY).setDigests(KeyProperties.DIGEST_SHA256).build();
            // The decoded bytes are unwrapped with the key under alias, here "security_hpp", and
            // the result is stored under the entry name "highPrecisePosition".
            keyStore.setEntry("highPrecisePosition", new WrappedKeyEntry(keyMaterial, alias, "RSA/ECB/OAEPPadding", keyGenParameterSpec), null);
        } catch (Exception e) {
            e.printStackTrace();
            return -10009;
        }
        return 0;
    }

    /**
     * Returns EMPTY_BYTES for null or empty input; otherwise reads two characters per byte.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return EMPTY_BYTES;
        }
        // Upper-casing lets lowercase digits match the table in hexDigitValue.
        hex = hex.toUpperCase();

        // Integer division drops an odd trailing character: "0aF" becomes "0AF" and yields the
        // single byte 0x0A.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] b = new byte[length];

        for (int i = 0; i < length; ++i) {
            // High digit shifted left four bits, OR low digit: "3C" gives 3<<4 | 12 = 0x3C.
            b[i] = (byte) ((byte) (hexDigitValue(hexChars[i * 2]) << 4) | (hexDigitValue(
                    hexChars[i * 2 + 1])));
        }

        return b;
    }

    public static byte hexDigitValue(char d) {
        return (byte) "0123456789ABCDEF".indexOf(d);
    }

    public static String bytesToHex(byte[] arr) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : arr) {
            // Masking with 0xff turns the signed byte into 0..255, and single digits get a leading
            // zero: -1 becomes "ff", 5 becomes "05"; output is lowercase.
            String tmp = Integer.toHexString(b & 0xff);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            stringBuilder.append(tmp);
        }
        return stringBuilder.toString();
    }

    @Override
    public long updateKey(int flags, ProgressCallback progressCallback) {
        // Default delay of one day, kept unless a branch below returns early or changes it.
        long retryDelay = DateUtils.DAY_IN_MILLIS;
        int status;

        try {
            // Automatic updates only run when the gate allows them.
            if (progressCallback == null && !ConnectivityHelper.getInstance().isNetworkConnected()) {
                // Offline automatic runs retry after five minutes (300000 ms) without contacting
                // the server.
                return 300 * 1000L;
            }
            String fid = KeyStoreService.getInstance().getFid();
            XLogger.log(String.format("downloadKey start high precise position"));
            // First, unsigned fetch; only its version is used.
            QianxunKeyProvider.KeyData keyData = fetchKeyData(fid, null, null, "qianxun");
            // Stored version, 0 when no key was ever stored.
            int localVersion = getVersion();

            XLogger.log(String.format("hpp local version: %s, server version: %s",
                    localVersion, keyData.version));

            // Only automatic runs skip on a matching version, waiting two days; a run with a
            // callback always downloads again. A server version of 0 before any key is stored also
            // matches the default and skips.
            if (progressCallback == null && keyData.version == localVersion) {
                XLogger.log("hpp Version match. Do nothing. ");
                return 2 * DateUtils.DAY_IN_MILLIS;
            }

            keyPair = generateKeyPair();
            // Public key encoding rendered as lowercase hex; it is sent as cloudsp_encrypt and is
            // part of the signed string.
            String publicKey = bytesToHex(keyPair.getPublic().getEncoded());
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("cloudsp_fid", fid);
            parameters.put("cloudsp_encrypt",
                    TextUtils.isEmpty(publicKey) ? "" : publicKey);
            parameters.put("cloudsp_keyType", "qianxun");

            byte[] signBytes = signRequest(parameters);
            String sign = bytesToHex(signBytes).toLowerCase();

            // Any empty piece ends the run with -10009 and no second request, for example a failed
            // signRequest, whose empty bytes give an empty sign.
            if (TextUtils.isEmpty(fid) || TextUtils.isEmpty(publicKey) ||
                    TextUtils.isEmpty(sign)) {
                XLogger.loge("hpp Empty client data. ");
                status = -10009;
            } else {
                keyData = fetchKeyData(fid, publicKey, sign, "qianxun");
                // Second, signed fetch returns the wrapped key, which storeKey imports using the
                // "security_hpp" wrapping key.
                status = storeKey(keyData, "security_hpp");

                // extraData is saved on its own thread whether or not the import succeeded.
                new Thread(new SaveAccountTask(keyData.extraData)).start();

                if (status == 0) {
                    // Update time is recorded only on success, under the same name getUpdateTime
                    // reads.
                    provider.saveUpdateTime("qianxun", System.currentTimeMillis());
                }

                XLogger.log("hpp reloaded. ", status);
            }
        } catch (SecureKeyImportUnavailableException e) {
            XLogger.loge(e);
            status = -10006;
        } catch (RemoteException e) {
            status = -10002;
            XLogger.loge(e);
        } catch (InterruptedException e) {
            status = -10003;
            XLogger.loge(e);
        } catch (IOException e) {
            status = -10004;
            XLogger.loge(e);
            retryDelay = 300 * 1000L;
        } catch (CloudRequester.ResponseException e) {
            status = -10005;
            XLogger.loge(e);
            if (e.getCause() instanceof CloudRequester.ServiceUnavailableException) {
                retryDelay = 300 * 1000L;
            }
        } catch (CloudRequester.EncodingException e) {
            XLogger.loge(e);
            status = -10006;
        } catch (CloudRequester.BadResponseException e) {
            status = -10007;
            XLogger.loge(e);
        } catch (CloudRequester.RetryException e) {
            status = -10008;
            XLogger.loge(e);
            if (e.retryAfter > 0) {
                retryDelay = e.retryAfter * 1000L;
            } else {
                retryDelay = 300 * 1000L;
            }
        } catch (Exception e) {
            status = -10001;
            XLogger.loge(e);
        }

        // No path in this method sets -10000, so every run, success (0) included, is reported to
        // statistics.
        if (status != -10000) {
            String label = "key_keystore_" + android.os.Build.DEVICE + "_qianxun";
            HashMap<String, String> keystoreParams = new HashMap<String, String>();
            keystoreParams.put("param_keystore_error", status + "");
            StatReporter.recordEventWithParams(
                    "category_keystore",
                    label,
                    keystoreParams);
        }

        // Once the retry limit for "qianxun" is exceeded, delays under a day are raised to a full
        // day; longer delays stay.
        if (retryDelay < DateUtils.DAY_IN_MILLIS && provider.exceedsRetryLimit("qianxun")) {
            retryDelay = DateUtils.DAY_IN_MILLIS;
        }

        if (progressCallback != null) {
            // The callback receives the final status, 0 on success.
            progressCallback.onProgress(status);
        }

        return retryDelay;
    }
    private HashMap<String, String> createStringMap() {
        return new HashMap();
    }

    private HashMap<String, List<String>> createListMap() {
        return new HashMap();
    }

    @Override
    public long getUpdateTime() {
        return provider.getUpdateTime(getName());
    }

    @Override
    public boolean isFidoSupported() {
        // International builds never download; otherwise the vendor property must equal 1.
        if (Build.IS_INTERNATIONAL_BUILD)
            return false;
        XLogger.log("check if needed download qxwz ak/as ");
        try {
            // If reading the property throws, the error is logged and the method falls through to
            // return true.
            return SystemProperties.getInt("ro.vendor.gnss.edgnss.downloadQxwzAk", 0) == 1;
        }catch (IllegalArgumentException iae){
            XLogger.loge("read ro.vendor.gnss.edgnss.supported IllegalArgumentException.");
        }
        catch (Exception e) {
            XLogger.loge(e);
        }
        return true;
    }

    @Override
    public int getVersion() {
        SharedPreferences sp = context.getSharedPreferences("high_precise_position",
                context.MODE_PRIVATE);
        return sp.getInt("key_version", 0);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_high_precise_position;
    }

    @Override
    public String getName() {
        return "qianxun";
    }
}
