/*
 * Calls two cloud endpoints for the signed-in account's devices. uploadDeviceMark sends a version
 * and device id to a mark URL on the status server. deleteDevice removes a bound device through a
 * signed request on the API server. Both return false at once when PrivacyHelper reports privacy
 * as not agreed. deleteDevice fetches a "deviceinfo" auth token, splits it into service token and
 * security, and passes them with the encrypted user id to deleteBindedDevice; a
 * PermissionException from that call invalidates the token and leads to one more try.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.ChainedHashMap;

import cloudsdk.sync.CloudConfig;
import cloud.sdk.account.auth.token.AuthToken;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.CipherException;
import cloud.sdk.account.request.CloudRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import cloud.sdk.account.request.PermissionException;
import cloud.sdk.account.request.SecureRequestHelper;
import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMarkHelper {
    private static final String TAG = "ConfusionHelper";
    /**
     * Compared through Integer.equals, so a body code matches only when it is an Integer equal to
     * 0.
     */
    private static final Integer SUCCESS_CODE = 0;
    public static final String deviceMarkUrl;
    public static final String deleteDeviceUrl = CloudConfig.apiServerUrl + "/api/user/device/delete";
    public static final String baseUrl = CloudConfig.statusServerUrl;

    static {
        // Runs after baseUrl is assigned because static initializers execute in textual order; the
        // result is statusServerUrl followed by the v2 mark path.
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("/mic/status/v2/user/device/mark");
        deviceMarkUrl = sb.toString();
    }

    /**
     * Returns true only when the response JSON has code 0. A nonzero code logs a message and
     * returns false. A reply that is not JSON, or lacks code or description, raises JSONException,
     * which is caught and gives false.
     */
    public static boolean uploadDeviceMark(Context context, String userId, String deviceId) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, ClientProtocolException, IOException, EncryptionException {
        String message;
        if (PrivacyHelper.isPrivacyNotAgreed(context)) {
            Log.w(TAG, "Privacy denied. Stop requesting!");
            return false;
        }
        String version = CloudConfig.getVersion();
        ChainedHashMap<String, String> params = new ChainedHashMap<>();
        params.addEntry("version", version);
        params.addEntry("deviceId", deviceId);
        // The request carries only the version and deviceId entries; exceptions from the HTTP call
        // itself propagate to the caller.
        String response = HttpClient.request(deviceMarkUrl, params);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") == 0) {
                Log.v(TAG, "set brivator user device mark success");
                return true;
            }
            String description = json.getString("description");
            // An empty description counts the same as a missing one and selects the generic
            // failure message.
            if (TextUtils.isEmpty(description)) {
                message = "set brivator user device mark fail without description";
            } else {
                message = "set brivator user device mark fail : " + description;
            }
            Log.v(TAG, message);
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException in getBrivaTorStatusInfo", e);
            return false;
        }
    }

    /**
     * Without an account from ExtraAccountManager, or when the token yields no parsed token or
     * lacks its service token or security part, this returns false without calling the delete
     * endpoint.
     */
    public static boolean deleteDevice(Context context, String deviceId) {
        if (PrivacyHelper.isPrivacyNotAgreed(context)) {
            Log.w(TAG, "Privacy denied. Stop requesting!");
            return false;
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            Log.w(TAG, "no Xiaomi account");
            return false;
        }
        AccountManager accountManager = AccountManager.get(context);
        int i = 0;
        // At most two attempts are made. Each PermissionException invalidates the cached token, so
        // the next getAuthToken has to fetch a fresh one; any other outcome of deleteBindedDevice
        // returns at once. Example: two PermissionExceptions in a row raise i to 2, and the method
        // returns false.
        while (i < 2) {
            String authToken = getAuthToken(accountManager, xiaomiAccount, "deviceinfo");
            AuthToken token = AuthToken.parse(authToken);
            if (token == null) {
                break;
            }
            String serviceToken = token.serviceToken;
            String security = token.security;
            if (serviceToken == null || security == null) {
                break;
            }
            // The encrypted user id stored on the account is sent as the cUserId cookie.
            String userData = accountManager.getUserData(xiaomiAccount, "encrypted_user_id");
            try {
                return deleteBindedDevice(xiaomiAccount.name, userData, deviceId, serviceToken, security);
            } catch (PermissionException e) {
                Log.e(TAG, "auth failure when delete device", e);
                accountManager.invalidateAuthToken(xiaomiAccount.type, authToken);
                i++;
            }
        }
        return false;
    }

    /**
     * Blocks on the AccountManager future until the token arrives, so it must not run on the main
     * thread. The true argument asks the framework to notify of auth failures rather than return
     * an intent. Cancellation, authenticator and I/O failures are logged and give null.
     */
    private static String getAuthToken(AccountManager accountManager, Account account, String authTokenType) {
        if (account == null) {
            Log.w(TAG, "no xiaomi account, failed to get auth token");
            return null;
        }
        try {
            return accountManager.getAuthToken(account, authTokenType, null, true, null, null).getResult().getString("authtoken");
        } catch (OperationCanceledException e) {
            Log.e(TAG, "getAuthToken", e);
            return null;
        } catch (AuthenticatorException e) {
            Log.e(TAG, "getAuthToken", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "getAuthToken", e);
            return null;
        }
    }

    /**
     * Posts userId, devId, sid and a trace id, with cookies, through SecureRequestHelper, using
     * security for the secure request. Returns true only on code 0. A null reply becomes an
     * IOException so it shares the logged-false path. PermissionException is the only failure that
     * escapes, which lets deleteDevice retry with a new token.
     */
    private static boolean deleteBindedDevice(String userId, String encryptedUserId, String deviceId, String serviceToken, String security) throws PermissionException {
        try {
            // The first 15 characters of a random UUID string have the shape xxxxxxxx-xxxx-x:
            // eight hex digits, a hyphen, four more, a hyphen and one digit.
            String traceId = UUID.randomUUID().toString().substring(0, 15);
            ChainedHashMap<String, String> params = new ChainedHashMap<>();
            params.addEntry("userId", userId);
            params.addEntry("devId", deviceId);
            params.addEntry("sid", "deviceinfo");
            params.addEntry("traceId", traceId);
            ChainedHashMap<String, String> cookies = new ChainedHashMap<>();
            cookies.addEntry("cUserId", encryptedUserId);
            cookies.addEntry("serviceToken", serviceToken);
            CloudRequest.MapContent content = SecureRequestHelper.postAsMap(deleteDeviceUrl, params, cookies, true, security);
            if (content == null) {
                throw new IOException("failed to delete device");
            }
            Object code = content.getFromBody("code");
            Log.w(TAG, "deleteBindedDevice code : " + code);
            if (SUCCESS_CODE.equals(code)) {
                return true;
            }
            Object description = content.getFromBody("description");
            Log.d(TAG, "failed deleteBindedDevice, code: " + code + "; description: " + description);
        } catch (InvalidResponseException e) {
            Log.e(TAG, "invalid response when delete device", e);
        } catch (CipherException e) {
            Log.e(TAG, "CipherException when delete device", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException when delete device", e);
        } catch (AccessDeniedException e) {
            Log.e(TAG, "access denied when delete device", e);
        }
        return false;
    }
}
