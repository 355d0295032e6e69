/*
 * Builds upload batches of call log records and decodes the cloud service's replies. buildBatch
 * turns dirty records into path-tagged request items, and encodeCallLogs encodes that array with
 * the token's security value. getResponseJsonCallLog checks a reply's code and unwraps its data
 * object, which decodePullCallLogs or decodePushCallLogs then turn back into records. Push results
 * are tied to local rows through the ckey that each batch item carries.
 */
package com.miui.cloudservice.calllog;

import android.accounts.Account;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogJsonUtil {

    public static String encodeCallLogs(Account account, ExtendedAuthToken extToken,
                                        List<CallLogEntry> dirtyCallLogs) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, JSONException, IOException {
        JSONArray jsonCallLogs = buildBatch(account, dirtyCallLogs);
        return NetworkUtils.encodeData(extToken.security, jsonCallLogs.toString());
    }

    /** The batch request items of the records: each a created row or a delete of an uploaded one. */
    public static JSONArray buildBatch(Account account, List<CallLogEntry> dirtyCallLogs) throws JSONException {
        JSONArray jsonCallLogs = new JSONArray();
        for (CallLogEntry callLog : dirtyCallLogs) {
            String path;
            // A deleted record with a server id becomes a delete request under that id. Any record
            // that is not deleted goes to the create path, even if it already has a server id.
            if (!TextUtils.isEmpty(callLog.getSourceId()) && callLog.isMarkDeleted()) {
                path = String.format("/mic/phonecall/v2/user/%s/full/%s/delete",
                        account.name, callLog.getSourceId());
            } else if (!callLog.isMarkDeleted()) {
                path = String.format("/mic/phonecall/v2/user/%s/full", account.name);
            } else {
                // deleted locally but never uploaded, nothing to send
                continue;
            }

            JSONObject jsonBatchCallLog = callLog.toBatchJsonObject(path);
            // Null means toJsonObject rejected the type, so that record is left out of the batch.
            if (jsonBatchCallLog != null) {
                jsonCallLogs.put(jsonBatchCallLog);
            }
        }

        Log.d("CallLogJsonUtil", "encodeCallLogs(): " + jsonCallLogs);
        return jsonCallLogs;
    }

    /**
     * Throws when the code is nonzero or a key is missing. Every failure, including the nonzero
     * code case, is rethrown as a new JSONException whose message embeds the original exception
     * text.
     */
    public static JSONObject getResponseJsonCallLog(String response) throws JSONException {
        try {
            JSONObject jsonResponse = new JSONObject(response);

            int code = jsonResponse.getInt("code");
            if (code != 0) {
                throw new JSONException("Server response error : "
                        + jsonResponse.getString("description"));
            }

            return jsonResponse.getJSONObject("data");
        } catch (Exception e) {
            throw new JSONException("Server response error : " + e.toString());
        }
    }

    /**
     * Keeps only entries that parse and whose bindId equals the given one, but logs every entry
     * whether it is kept or not. A missing entries array throws.
     */
    public static List<CallLogEntry> decodePullCallLogs(JSONObject responseJsonCallLog, long bindId)
            throws JSONException {
        List<CallLogEntry> serverCallLogs = new ArrayList<CallLogEntry>();

        JSONArray jsonCallLogs = responseJsonCallLog.getJSONArray("entries");
        int n = jsonCallLogs.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonCallLog = jsonCallLogs.getJSONObject(i);
            if (jsonCallLog != null) {
                CallLogEntry callLog = CallLogEntry.fromJsonObject(jsonCallLog);

                if (callLog != null) {
                    if (callLog.getBindId() == bindId) {
                        serverCallLogs.add(callLog);
                    }
                }

                Log.d("CallLogJsonUtil", "Response pull call log: " + jsonCallLog);
            }
        }

        return serverCallLogs;
    }

    /**
     * Each item of list is the result of one request. When an item's data holds an entry, it is a
     * created record: the entry is parsed, and the echoed ckey sets its local id so the caller can
     * match it to the uploaded row. Data without an entry becomes a deletion record built from its
     * ckey and id.
     */
    public static List<CallLogEntry> decodePushCallLogs(JSONObject responseJsonCallLog) throws JSONException {
        List<CallLogEntry> serverCallLogs = new ArrayList<CallLogEntry>();

        JSONArray jsonCallLogs = responseJsonCallLog.getJSONArray("list");
        int n = jsonCallLogs.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonCallLog = checkPushJsonCallLog(jsonCallLogs.getJSONObject(i));

            if (jsonCallLog != null) {
                if (isCreatedCallLog(jsonCallLog)) {
                    CallLogEntry createCallLog = CallLogEntry.fromJsonObject(
                            jsonCallLog.getJSONObject("entry"));
                    if (createCallLog != null) {
                        createCallLog.setCkey(jsonCallLog.getString("ckey"));
                        serverCallLogs.add(createCallLog);
                    }
                } else {
                    CallLogEntry deleteCallLog = CallLogEntry.createDeleteCallLog(
                            jsonCallLog.getString("ckey"),
                            jsonCallLog.getString("id"));
                    serverCallLogs.add(deleteCallLog);
                }

                Log.d("CallLogJsonUtil", "Response push call log: " + jsonCallLog);
            }
        }

        return serverCallLogs;
    }

    private static boolean isCreatedCallLog(JSONObject jsonObject) {
        return !jsonObject.isNull("entry");
    }

    /**
     * Returns the item's data object only for code 0. Otherwise it logs and returns null, so the
     * caller skips that item.
     */
    private static JSONObject checkPushJsonCallLog(JSONObject pushJsonCallLog) throws JSONException {
        JSONObject jsonObject = null;

        if (pushJsonCallLog.getInt("code") == 0) {
            jsonObject = pushJsonCallLog.getJSONObject("data");
        } else {
            Log.w("CallLogJsonUtil", "Server response error : " + pushJsonCallLog);
        }

        return jsonObject;
    }
}
