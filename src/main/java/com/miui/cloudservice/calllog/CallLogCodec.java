package com.miui.cloudservice.calllog;

import android.accounts.Account;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The call log service's JSON (CallLogJsonUtil) for requests that the request layer encrypts.
 */
public class CallLogCodec {
    /** The server no longer knows the bind id the records were sent under. */
    public static final int CODE_INVALID_BIND_ID = 52001;

    public static List<CallLogEntry> parseCallLogs(JSONObject data, long bindId) throws JSONException {
        return CallLogJsonUtil.decodePullCallLogs(data, bindId);
    }

    public static JSONObject parseResponse(String response) throws JSONException, InvalidBindIdException {
        if (new JSONObject(response).optInt("code") == CODE_INVALID_BIND_ID) {
            throw new InvalidBindIdException(response);
        }
        return CallLogJsonUtil.getResponseJsonCallLog(response);
    }

    public static List<CallLogEntry> parsePushedCallLogs(JSONObject data) throws JSONException {
        return CallLogJsonUtil.decodePushCallLogs(data);
    }

    public static String buildBatchContent(Account account, List<CallLogEntry> records) throws JSONException {
        return CallLogJsonUtil.buildBatch(account, records).toString();
    }
}
