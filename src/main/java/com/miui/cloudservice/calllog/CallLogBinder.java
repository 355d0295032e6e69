/*
 * Obtains a numeric call log bind id from the cloud server and caches it in the default
 * SharedPreferences along with the account name and ticket it was obtained for. getBindId returns
 * the cached id when all three still match; otherwise it posts the encoded ticket and, on success,
 * overwrites the cache. restoreBindId reads the cached id without checking account or ticket.
 * clearBindId removes only the id, which makes the next getBindId miss the cache. Throughout, -1
 * means no valid bind id.
 */
package com.miui.cloudservice.calllog;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.mms.Constants;
import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogBinder {
    private static final String TAG = "CallLogBinder";

    /**
     * Returns -1 with no preference or network access when the ticket is empty. account must be
     * non-null otherwise. Caught crypto, I/O and JSON failures return -1 and are counted in
     * syncResult. MiCloudServerException from the request propagates to the caller. A result other
     * than "ok" also returns -1.
     */
    public static long getBindId(Context context, String ticket, Account account, ExtendedAuthToken authToken, SyncResult syncResult) throws MiCloudServerException {
        long bindId = -1;
        if (TextUtils.isEmpty(ticket)) {
            Log.w(TAG, "Ticket is empty!");
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String savedAccount = sp.getString("call_log_account", null);
            String savedTicket = sp.getString("call_log_ticket", null);
            bindId = sp.getLong("call_log_bindId", -1);
            Log.v(TAG, "savedAccount=" + savedAccount + ", savedBindId=" + bindId);
            // All three must match. For example, the same account with a new ticket still triggers
            // a server request, even if an id is cached.
            if (account.name.equals(savedAccount) && ticket.equals(savedTicket) && bindId != -1) {
                Log.d(TAG, "Get bind id saved: " + bindId);
            } else {
                Log.d(TAG, "Current ticket doesn't match saved ticket, or saved bind id is invalid.");
                String url = Constants.CLOUD_SITE + String.format("/mic/sms/v2/user/%s/setting/bind", account.name);
                Log.v(TAG, "Requesting server url: " + url);
                try {
                    String encodedTicket = NetworkUtils.encodeData(authToken.security, ticket);
                    List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                    nameValuePairs.add(new BasicNameValuePair("phoneTicket", encodedTicket));
                    // The signature covers the list while it holds only phoneTicket. Adding the
                    // signature pair before this call would put it inside the signed parameters.
                    String signature = NetworkUtils.getSignature(NetworkUtils.HttpMethod.POST, url, nameValuePairs, authToken.security);
                    nameValuePairs.add(new BasicNameValuePair("signature", signature));
                    HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    Header cookies = NetworkUtils.getCookies(account, authToken);
                    // The response body is decoded with the token's security value before it is
                    // parsed as JSON below.
                    String response = NetworkUtils.httpPostRequestWithDecodeData(url, httpEntity, cookies, authToken.security);
                    Log.v(TAG, "Ticket sent");
                    Log.v(TAG, "Get response: " + response);
                    JSONObject json = new JSONObject(response);
                    String result = json.optString("result");
                    int code = json.optInt("code");
                    String description = json.optString("description");
                    Log.v(TAG, "result=" + result + " code=" + code + " description=" + description);
                    if (result.equals("ok")) {
                        // A missing data object or bindId throws JSONException, which is counted
                        // below as a parse exception.
                        JSONObject dataObj = json.getJSONObject("data");
                        bindId = dataObj.getLong("bindId");
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("call_log_account", account.name);
                        edit.putString("call_log_ticket", ticket);
                        edit.putLong("call_log_bindId", bindId);
                        // The account, ticket and id are committed together, so the cache check
                        // above sees a consistent triple next time.
                        edit.commit();
                        Log.d(TAG, "Get bind id success: " + bindId);
                        return bindId;
                    } else if (result.equals("error")) {
                        Log.w(TAG, json.optString("reason"));
                    }
                } catch (IllegalBlockSizeException e) {
                    // Crypto and JSON failures count as parse exceptions and I/O failures as I/O
                    // exceptions, so the sync framework sees which kind of error occurred.
                    Log.e(TAG, "IllegalBlockSizeException: ", e);
                    syncResult.stats.numParseExceptions++;
                } catch (BadPaddingException e) {
                    Log.e(TAG, "BadPaddingException: ", e);
                    syncResult.stats.numParseExceptions++;
                } catch (IOException e) {
                    Log.e(TAG, "IOException: ", e);
                    syncResult.stats.numIoExceptions++;
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: ", e);
                    syncResult.stats.numParseExceptions++;
                }
                Log.w(TAG, "Get bind id failed!");
                return -1;
            }
        }
        return bindId;
    }

    /**
     * No account or ticket check is made here, so this can return an id cached for a previous
     * account. It returns -1 if none is stored.
     */
    public static long restoreBindId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long bindId = sp.getLong("call_log_bindId", -1);
        Log.d(TAG, "Bind id restored: " + bindId);
        return bindId;
    }

    /** Forgets the stored bind id, so the next sync asks the server again. */
    public static void clearBindId(Context context) {
        // The account and ticket stay stored, but getBindId's bindId != -1 test then fails,
        // forcing a new request.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("call_log_bindId").commit();
    }
}
