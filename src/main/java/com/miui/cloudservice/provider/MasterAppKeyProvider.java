/*
 * Serves cross-process requests through the provider's call entry point, while the query, insert,
 * update, delete and getType paths return null or zero. Each named request first checks that
 * extras exist and that the packageName it claims belongs to the calling uid. It then reports
 * whether a master key is installed, reports whether a permission flag is set, or returns the app
 * keys stored for the caller's own appId. App-key requests unwrap each stored key with the master
 * key material of the signed-in account, put the plain key into a JSON record, and RSA-encrypt
 * that record under a public key the caller supplies. Failures come back as a Bundle with result
 * false, a message and a numeric code.
 */
package com.miui.cloudservice.provider;

import appkeymodel.AppKeyInfo;

import com.miui.cloudservice.util.PermissionUtils;

import crypto.RsaUtils;

import velvator.format.AesCbcCipher;

import cloudkey.CloudKeyClient;

import masterkey.MasterKeyUtils;

import appkeystore.AppKeyDao;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAppKeyProvider extends ContentProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public android.net.Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        // Both call overloads share the same dispatch and error handling because this one drops
        // the authority and forwards.
        return call(method, arg, extras);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // 添加try...catch陷阱，防止不必要的crash
        try {
            Bundle result = null;
            // The request name getAppKey maps to getAppKeys. An unknown name gets code 2000
            // instead of an exception.
            switch (method) {
                case "generateAndSaveAppKey": {
                    result = this.generateAndSaveAppKey(arg, extras);
                    break;
                }
                case "getAppKey": {
                    result = this.getAppKeys(arg, extras);
                    break;
                }
                case "getMasterKeyInstallStatus": {
                    result = this.getMasterKeyInstallStatus(arg, extras);
                    break;
                }
                case "getFindDeviceCtaPassedStatus": {
                    result = this.getFindDeviceCtaPassedStatus(arg, extras);
                    break;
                }
                default: {
                    result = new Bundle();
                    result.putBoolean("result", false);
                    result.putString("message", method + ": method not found");
                    result.putInt("code", 2000);
                }
            }
            return result;
        } catch (Throwable e) {
            Bundle result = new Bundle();
            result.putBoolean("result", false);
            result.putString("message", Log.getStackTraceString(e));
            result.putInt("code", 9999);
            return result;
        }
    }

    /**
     * Puts the presence of a master key in isInstalled. The arg parameter is not read.
     */
    private Bundle getMasterKeyInstallStatus(String method, Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            result.putBoolean("result", false);
            result.putString("message", "extras null");
            result.putInt("code", 1000);
            return result;
        }

        // A claimed package that does not belong to the caller gets code 1000, the same code used
        // for bad input.
        boolean packageCorrect = this.isCallerPackageValid(extras);
        if (!packageCorrect) {
            result.putBoolean("result", false);
            result.putString("message", "package not correct");
            result.putInt("code", 1000);
            return result;
        }

        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        boolean isInstalled = MasterKeyUtils.hasMasterKey(getContext());
        result.putBoolean("isInstalled", isInstalled);
        result.putBoolean("result", true);
        result.putString("message", "ok");
        result.putInt("code", 0);
        return result;
    }

    /**
     * Puts in ctaPassedStatus whether the named permission flag is set, after the same extras and
     * caller checks as the other handlers.
     */
    private Bundle getFindDeviceCtaPassedStatus(String method, Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            result.putBoolean("result", false);
            result.putString("message", "extras null");
            result.putInt("code", 1000);
            return result;
        }

        boolean packageCorrect = this.isCallerPackageValid(extras);
        if (!packageCorrect) {
            result.putBoolean("result", false);
            result.putString("message", "package not correct");
            result.putInt("code", 1000);
            return result;
        }

        boolean ctaPassStatus = PermissionUtils.isPermissionFlagSet(getContext(),
                "key_user_agree_finddevice_compliance_permission");
        result.putBoolean("ctaPassedStatus", ctaPassStatus);
        result.putBoolean("result", true);
        result.putString("message", "ok");
        result.putInt("code", 0);
        return result;
    }

    /**
     * Returns the caller's stored app keys from appKeyStartVersion on, each RSA-encrypted on its
     * own and Base64-encoded, in encryptedAppKeyBase64NoWrapList.
     */
    private Bundle getAppKeys(String method, Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            result.putBoolean("result", false);
            result.putString("message", "extras null");
            result.putInt("code", 1000);
            return result;
        }

        boolean packageCorrect = this.isCallerPackageValid(extras);
        if (!packageCorrect) {
            result.putBoolean("result", false);
            result.putString("message", "package not correct");
            result.putInt("code", 1000);
            return result;
        }

        String rsaPublicKeyBase64NoWarp = extras.getString("RSA2048PubKeyBase64NoWrap");
        // The caller's RSA public key arrives as Base64 without line breaks, and decoding with
        // NO_WRAP matches that form.
        PublicKey targetRsaPublicKey = RsaUtils.toPublicKey(
                Base64.decode(rsaPublicKeyBase64NoWarp, Base64.NO_WRAP));

        String appId = extras.getString("appId");
        long defaultVersion = -1;
        // The version is read as an int. A missing entry yields -1, which the check below rejects,
        // so callers must pass 0 or more. For example, passing 3 leads to queryAppKeys(appId, 3).
        long appKeyStartVersion = extras.getInt("appKeyStartVersion", (int)defaultVersion);
        if (TextUtils.isEmpty(rsaPublicKeyBase64NoWarp) || TextUtils.isEmpty(appId) || appKeyStartVersion < 0) {
            result.putBoolean("result", false);
            result.putString("message", "invalid params");
            result.putInt("code", 1000);
            return result;
        }

        // A caller gets and makes the keys of its own appId, its package name, alone
        if (!TextUtils.equals(appId, extras.getString("packageName"))) {
            result.putBoolean("result", false);
            result.putString("message", "appId not of the caller");
            result.putInt("code", 1000);
            return result;
        }

        // The account name serves as the user id later, both to fetch master key material and to
        // unwrap each key. With no account the result is code 1001.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        if (xiaomiAccount == null) {
            result.putBoolean("result", false);
            result.putString("message", "no account");
            result.putInt("code", 1001);
            return result;
        }

        // Stored keys cannot be unwrapped without a master key, so this returns code 1002 before
        // reading the key store.
        if (!MasterKeyUtils.hasMasterKey(getContext())) {
            result.putBoolean("result", false);
            result.putString("message", "no master key");
            result.putInt("code", 1002);
            return result;
        }

        List<AppKeyInfo> appKeys = AppKeyDao.queryAppKeys(appId, appKeyStartVersion);
        List<AppKeyRecord> encryptedAppKeyList = this.buildEncryptedAppKeys(xiaomiAccount.name, appKeys);

        ArrayList<String> encryptedAppKeyBase64NoWrapList = new ArrayList<>();
        for (AppKeyRecord encryptedAppKey : encryptedAppKeyList) {
            // There is one ciphertext per record, in the order queryAppKeys returned them. An
            // empty query still gives result true with an empty list.
            String encryptedAppKeyBase64NoWrap = Base64.encodeToString(RsaUtils.encrypt(encryptedAppKey.toJson().getBytes(), targetRsaPublicKey), Base64.NO_WRAP);
            encryptedAppKeyBase64NoWrapList.add(encryptedAppKeyBase64NoWrap);
        }
        result.putStringArrayList("encryptedAppKeyBase64NoWrapList", encryptedAppKeyBase64NoWrapList);
        result.putBoolean("result", true);
        result.putString("message", "ok");
        result.putInt("code", 0);
        return result;
    }

    /**
     * Generates keys for the caller's appId and its one nameSpace and saves them. It then returns
     * only the newest stored key for that nameSpace, encrypted like the entries of getAppKeys but
     * as a single string in encryptedAppKeyBase64NoWrap.
     */
    private Bundle generateAndSaveAppKey(String method, Bundle extras) {
        Bundle result = new Bundle();

        if (extras == null) {
            result.putBoolean("result", false);
            result.putString("message", "extras null");
            result.putInt("code", 1000);
            return result;
        }

        boolean packageCorrect = this.isCallerPackageValid(extras);
        if (!packageCorrect) {
            result.putBoolean("result", false);
            result.putString("message", "package not correct");
            result.putInt("code", 1000);
            return result;
        }

        String appId = extras.getString("appId");
        String nameSpace = extras.getString("nameSpace");
        String rsaPublicKeyBase64NoWarp = extras.getString("RSA2048PubKeyBase64NoWrap");
        PublicKey targetRsaPublicKey = RsaUtils.toPublicKey(
                Base64.decode(rsaPublicKeyBase64NoWarp, Base64.NO_WRAP));

        if (TextUtils.isEmpty(rsaPublicKeyBase64NoWarp) || TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(nameSpace)) {
            result.putBoolean("result", false);
            result.putString("message", "invalid params");
            result.putInt("code", 1000);
            return result;
        }

        // A caller gets and makes the keys of its own appId, its package name, alone
        if (!TextUtils.equals(appId, extras.getString("packageName"))) {
            result.putBoolean("result", false);
            result.putString("message", "appId not of the caller");
            result.putInt("code", 1000);
            return result;
        }

        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
        if (xiaomiAccount == null) {
            result.putBoolean("result", false);
            result.putString("message", "no account");
            result.putInt("code", 1001);
            return result;
        }

        if (!MasterKeyUtils.hasMasterKey(getContext())) {
            result.putBoolean("result", false);
            result.putString("message", "no master key");
            result.putInt("code", 1002);
            return result;
        }

        // Saving happens before the lookup, so the query from version 0 sees the new key alongside
        // any older ones.
        AppKeyDao.saveAppKeys(CloudKeyClient.generateAppKeys(getContext(), xiaomiAccount.name, appId, Collections.singleton(nameSpace), false));
        List<AppKeyInfo> appKeys = AppKeyDao.queryAppKeys(appId, 0);

        // Keep only the newest key for this appId and nameSpace
        AppKeyInfo storedAppKeyFinal = null;
        for (AppKeyInfo storedAppKey : appKeys) {
            if (!TextUtils.equals(storedAppKey.appId, appId)
                    || !TextUtils.equals(storedAppKey.nameSpace, nameSpace)) {
                continue;
            }
            // For example, stored versions 1, 3 and 2 for this nameSpace leave storedAppKeyFinal
            // on version 3. Rows of other nameSpaces are skipped.
            if (storedAppKeyFinal == null || storedAppKeyFinal.version < storedAppKey.version) {
                storedAppKeyFinal = storedAppKey;
            }
        }

        // The queried list is reused. It is cleared and refilled with the single chosen key before
        // being passed to buildEncryptedAppKeys.
        appKeys.clear();
        appKeys.add(storedAppKeyFinal);

        List<AppKeyRecord> encryptedAppKeyList = this.buildEncryptedAppKeys(xiaomiAccount.name, appKeys);
        // buildEncryptedAppKeys yields one record per input key, so index 0 is the chosen key.
        AppKeyRecord encryptedAppKey = encryptedAppKeyList.get(0);
        String encryptedAppKeyBase64NoWrap = Base64.encodeToString(RsaUtils.encrypt(encryptedAppKey.toJson().getBytes(), targetRsaPublicKey), Base64.NO_WRAP);

        result.putString("encryptedAppKeyBase64NoWrap", encryptedAppKeyBase64NoWrap);
        result.putBoolean("result", true);
        result.putString("message", "ok");
        result.putInt("code", 0);
        return result;
    }

    /**
     * Accepts the packageName in extras only if it is one of the packages PackageManager reports
     * for the calling uid. The handlers then require appId to equal this same name, which ties key
     * access to the caller's own package. For example, if the uid holds packages a and b, claiming
     * b passes and claiming c fails. A uid with no packages also fails.
     */
    private boolean isCallerPackageValid(Bundle extras) {
        if (extras == null) {
            return false;
        }
        int uid = Binder.getCallingUid();
        String packageName = extras.getString("packageName");
        PackageManager packageManager = this.getContext().getPackageManager();
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages == null || packages.length == 0) {
            return false;
        }
        boolean valid = false;
        for (String pkg: packages) {
            if (TextUtils.equals(pkg, packageName)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Fetches the master key material once and uses it with each stored key's ciphertext and iv to
     * recover the plain key. Each plain key is stored Base64-encoded in a record, and the output
     * keeps the size and order of the input list.
     */
    private List<AppKeyRecord> buildEncryptedAppKeys(String userId, List<AppKeyInfo> appKeys) {
        List<AppKeyRecord> encryptedAppKeyList = new ArrayList<>();
        AesCbcCipher masterKeyMaterial = MasterKeyUtils.getMasterKeyMaterial(this.getContext(), userId);

        for (AppKeyInfo storedAppKey : appKeys) {
            byte[] encryptAppKey = MasterKeyUtils.decryptAppKey(userId, masterKeyMaterial,
                    storedAppKey.encryptedKey, storedAppKey.iv);

            AppKeyRecord encryptedAppKey = new AppKeyRecord(storedAppKey.appId, storedAppKey.nameSpace,
                    storedAppKey.version,
                    Base64.encodeToString(encryptAppKey, Base64.NO_WRAP));

            encryptedAppKeyList.add(encryptedAppKey);
        }

        return encryptedAppKeyList;
    }

    /**
     * Holds one plain app key with its appId, nameSpace and version. The key is handed out only as
     * the RSA-encrypted form of toJson.
     */
    private static class AppKeyRecord {
        public final String appId;
        public final String nameSpace;
        public final long appKeyVersion;
        public final String appKeyBase64;

        public AppKeyRecord(String appId, String nameSpace, long appKeyVersion, String appKeyBase64) {
            this.appId = appId;
            this.nameSpace = nameSpace;
            this.appKeyVersion = appKeyVersion;
            this.appKeyBase64 = appKeyBase64;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", this.appId);
                json.put("nameSpace", this.nameSpace);
                json.put("appKeyVersion", this.appKeyVersion);
                json.put("appKeyBase64NoWrap", this.appKeyBase64);
            } catch (JSONException e) {
                // These keys are literals and the values are Strings and a long, so put has
                // nothing here to reject.
                throw new IllegalStateException("should never happen", e);
            }

            return json.toString();
        }
    }
}
