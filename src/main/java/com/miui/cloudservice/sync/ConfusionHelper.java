/*
 * Talks to two cloud endpoints, and only when PrivacyHelper reports that cloud privacy is not
 * denied. setBrivaTorUserDeviceMark sends the user agent and device id through Request.securePost
 * and reports whether the JSON reply has code 0. To delete a bound device, the public
 * deleteBindedDevice gets a "deviceinfo" token from AccountManager and splits it into a service
 * token and a security value. It passes these, with the account's encrypted user id, to the
 * private overload, which does the SecureRequest POST. An authentication failure there invalidates
 * the cached token and allows one more try; any other failure returns false.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.EasyMap;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudRequestUtils;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfusionHelper {
    /**
     * The reply's "code" arrives as an Object, and Integer.equals matches only another Integer of
     * value 0, so a Long 0 or the string "0" counts as failure.
     */
    private static final Integer INT_0 = Integer.valueOf(0);

    public static final String API_BRIVATOR_STATUS_BASE =
            CloudRequestUtils.URL_BRIVATOR_STATUS_BASE;
    public static final String API_BRIVATOR_USER_DEVICE_MARK = API_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/device/mark";
    public static final String URL_DELETE_DEVICE = CloudRequestUtils.URL_DEV_BASE + "/api/user/device/delete";

    /**
     * Network, encryption and server errors from securePost go up to the caller; only a JSON
     * problem in the reply becomes a false result.
     */
    public static boolean setBrivaTorUserDeviceMark(Context context,String userId, String deviceId) throws UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException,
            ClientProtocolException, IOException, CloudServerException {

        if (PrivacyHelper.isCloudPrivacyDenied(context)) {
            Log.w("ConfusionHelper", "Privacy denied. Stop requesting!");
            return false;
        }

        String userAgent = CloudRequestUtils.getUserAgent();
        EasyMap<String, String> params = new EasyMap<String, String>();

        params.easyPut("version", userAgent);
        params.easyPut("deviceId", deviceId);

        String response = Request.securePost(API_BRIVATOR_USER_DEVICE_MARK, params);
        try {
            JSONObject jObject = new JSONObject(response);
            // getInt throws JSONException when "code" is missing or not numeric, which reaches the
            // catch below and returns false.
            int ret = jObject.getInt("code");
            if (ret == 0) {
                Log.v("ConfusionHelper","set brivator user device mark success");
                return true;
            }else{
                String description = jObject.getString("description");
                if (TextUtils.isEmpty(description)) {
                    Log.v("ConfusionHelper","set brivator user device mark fail without description");
                }else{
                    Log.v("ConfusionHelper","set brivator user device mark fail : " + description);
                }
            }
        } catch (JSONException e) {
            Log.e("ConfusionHelper", "JSONException in getBrivaTorStatusInfo", e);
        }
        return false;
    }

    public static boolean deleteBindedDevice(Context context, String devId) {
        if (PrivacyHelper.isCloudPrivacyDenied(context)) {
            Log.w("ConfusionHelper", "Privacy denied. Stop requesting!");
            return false;
        }
        final Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Log.w("ConfusionHelper", "no Xiaomi account");
            return false;
        }

        AccountManager accountManager = AccountManager.get(context);
        // At most two attempts; the second runs only after the first threw
        // AuthenticationFailureException and its token was invalidated.
        for (int i = 0; i < 2; i++) {
            String dualTokenString = getAuthToken(accountManager, account,
                    "deviceinfo");
            ExtendedAuthToken extendedAuthToken = ExtendedAuthToken
                    .parse(dualTokenString);
            // A null or unparsable token ends the loop and the method returns false.
            if (extendedAuthToken == null) {
                break;
            }
            String serviceToken = extendedAuthToken.authToken;
            String security = extendedAuthToken.security;
            if (serviceToken == null || security == null) {
                break;
            }
            String cUserId = accountManager.getUserData(account,
                    "encrypted_user_id");
            try {
                return deleteBindedDevice(account.name, cUserId, devId,
                        serviceToken, security);
            } catch (AuthenticationFailureException e) {
                Log.e("ConfusionHelper", "auth failure when delete device", e);
                // Dropping the rejected token from AccountManager's cache makes the next
                // getAuthToken call ask for a fresh one instead of returning the same value.
                accountManager.invalidateAuthToken(account.type, dualTokenString);
            }
        }
        return false;
    }

    /**
     * Blocks on AccountManagerFuture.getResult until the authenticator answers, so callers run it
     * off the main thread. Returns null for a null account, for cancellation, authenticator or I/O
     * errors, or when the result bundle has no token.
     */
    private static String getAuthToken(AccountManager accountManager, Account account, String authType) {
        if (account == null) {
            Log.w("ConfusionHelper", "no xiaomi account, failed to get auth token");
            return null;
        }

        try {
            AccountManagerFuture<Bundle> bundle = accountManager.getAuthToken(account, authType,
                    null, true, null, null);
            return bundle.getResult().getString(
                    AccountManager.KEY_AUTHTOKEN);
        } catch (OperationCanceledException e) {
            Log.e("ConfusionHelper", "getAuthToken", e);
        } catch (AuthenticatorException e) {
            Log.e("ConfusionHelper", "getAuthToken", e);
        } catch (IOException e) {
            Log.e("ConfusionHelper", "getAuthToken", e);
        }
        return null;
    }

    /**
     * AuthenticationFailureException is passed up so the caller can invalidate the token and
     * retry; every other failure, including a non-zero code, returns false.
     */
    private static boolean deleteBindedDevice(String userId, String cUserId,
                                                     String devId, String serviceToken, String security)
            throws AuthenticationFailureException {
        try {
            // The first 15 characters of a 36-character UUID, e.g.
            // "123e4567-e89b-12d3-a456-426614174000" gives "123e4567-e89b-1".
            String traceId = UUID.randomUUID().toString().substring(0, 15);
            EasyMap<String, String> postParams = new EasyMap<String, String>();
            postParams.easyPut("userId", userId);
            postParams.easyPut("devId", devId);
            postParams.easyPut("sid", "deviceinfo");
            postParams.easyPut("traceId", traceId);
            EasyMap<String, String> cookies = new EasyMap<String, String>();
            cookies.easyPut("cUserId", cUserId);
            cookies.easyPut("serviceToken", serviceToken);

            SimpleRequest.MapContent map = SecureRequest.postAsMap(URL_DELETE_DEVICE,
                    postParams, cookies, true, security);
            // A null reply is turned into IOException so it takes the same catch-and-return-false
            // path as transport errors.
            if (map == null) {
                throw new IOException("failed to delete device");
            }
            Object code = map.getFromBody("code");
            Log.w("ConfusionHelper", "deleteBindedDevice code : " + code);
            if (INT_0.equals(code)) {
                return true;
            } else {
                Object description = map.getFromBody("description");
                Log.d("ConfusionHelper", "failed deleteBindedDevice, code: " + code + "; description: "
                        + description);
                return false;
            }
        } catch (InvalidResponseException e) {
            Log.e("ConfusionHelper", "invalid response when delete device", e);
        } catch (CipherException e) {
            Log.e("ConfusionHelper", "CipherException when delete device", e);
        } catch (IOException e) {
            Log.e("ConfusionHelper", "IOException when delete device", e);
        } catch (AccessDeniedException e) {
            Log.e("ConfusionHelper", "access denied when delete device", e);
        }
        return false;
    }
}
