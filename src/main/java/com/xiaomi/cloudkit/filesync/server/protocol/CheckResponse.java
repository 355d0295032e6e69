/*
 * Turns the integer "code" field of a server JSON response into either a normal return or a typed
 * exception. checkServiceAvailable raises a retryable exception for the two temporary-outage codes
 * and returns quietly for every other code. checkOperationResult returns the code when it is in
 * the caller's accepted set and otherwise throws one of two failure types. ensureOperationSuccess
 * is the shortcut for responses whose only accepted code is 0.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import com.xiaomi.cloudkit.filesync.server.exception.MiDriveUnavailableException;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceTemporaryNotAvailableException;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResponse {
    /**
     * Negative, so it cannot collide with any of the positive server codes listed here.
     */
    public static final int CLIENT_ERROR_FILE_SIZE_ZERO = -10000;
    public static final int ERROR_CLOUD_SPACE_FULL = 10006;
    public static final int ERROR_CODE_ILLEGAL_CHAR = 10002;
    public static final int ERROR_CURRENT_PATH_COPY_MOVE = 11003;
    public static final int ERROR_DELETE_FILE_NO_NULL = 11001;
    public static final int ERROR_FILE_NAME_IS_PRIVATE_SPACE_NAME = 11017;
    public static final int ERROR_FILE_NOT_FOUND = 11002;
    public static final int ERROR_FILE_SIZE_LARGER_THAN_4G = 11012;
    public static final int ERROR_GET_INDEX_CACHE = 11006;
    public static final int ERROR_MI_DRIVE_PRIVACY_REVOKED = 53003;
    public static final int ERROR_NAME_CONFLICT = 11005;
    public static final int ERROR_NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS = 10014;
    public static final int ERROR_NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS = 10015;
    public static final int ERROR_ONLINE_PLAY_NOT_SUPPORT = 11011;
    public static final int ERROR_PARAM_ERROR = 10008;
    public static final int ERROR_PARENT_FILE_NOT_EXIST = 11004;
    public static final int ERROR_SERVER_REDIRECT = 10034;
    public static final int ERROR_SERVER_TIMEOUT = 50010;
    public static final int ERROR_SUB_PATH_MOVE_COPY = 11010;
    public static final int ERROR_TASK_TIMEOUT = 11007;
    public static final int ERROR_UNKNOW_ERROR = 10001;
    public static final int OK = 0;

    public static int getResultCode(JSONObject json) throws JSONException {
        // Throws JSONException if "code" is missing or not numeric; each caller below converts
        // that into its own protocol exception.
        return json.getInt("code");
    }

    public static void checkServiceAvailable(String action, JSONObject json) throws RequestBadResponseException, RequestServiceNotAvailableException {
        long retryAfter;
        try {
            int resultCode = getResultCode(json);
            if (ERROR_SERVER_TIMEOUT == resultCode || ERROR_SERVER_REDIRECT == resultCode) {
                // -1 means the server gave no usable delay.
                long retryDelayMillis = -1;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // A missing data object or a missing retryAfter both leave the value at -1.
                    retryAfter = data.optLong("retryAfter", -1L);
                } else {
                    retryAfter = -1;
                }
                // retryAfter is given in seconds
                if (retryAfter >= 0) {
                    // For example, retryAfter 30 becomes 30000 ms; a negative value is not
                    // converted and stays -1.
                    retryDelayMillis = retryAfter * 1000;
                }
                throw new RequestServiceTemporaryNotAvailableException("action: " + action, retryDelayMillis);
            }
        } catch (JSONException e) {
            throw new RequestBadResponseException("action: " + action, e);
        }
    }

    /**
     * acceptedCodes lists the codes treated as success and the matched code is returned. With an
     * empty list every code, including 0, throws.
     */
    public static int checkOperationResult(String action, JSONObject json, Integer... acceptedCodes) throws ProtocolBadContentException, OperationFailedException {
        String result;
        String reason;
        String description;
        try {
            int resultCode = getResultCode(json);
            // resultCode is autoboxed to Integer, and contains compares by equals, so matching is
            // by value.
            if (Arrays.asList(acceptedCodes).contains(resultCode)) {
                return resultCode;
            }
            // Only 53003 and 10014 are reported as MiDriveUnavailableException; every other
            // rejected code becomes OperationFailedException. result, reason and description
            // default to empty strings when absent.
            if (resultCode != ERROR_MI_DRIVE_PRIVACY_REVOKED && resultCode != ERROR_NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS) {
                result = json.optString("result", "");
                reason = json.optString("reason", "");
                description = json.optString("description", "");
                throw new OperationFailedException(resultCode, action, result, reason, description);
            }
            result = json.optString("result", "");
            reason = json.optString("reason", "");
            description = json.optString("description", "");
            throw new MiDriveUnavailableException(resultCode, action, result, reason, description);
        } catch (JSONException e) {
            // Only getResultCode can raise JSONException here, because optString returns the
            // default instead of throwing.
            throw new ProtocolBadContentException("action: " + action, e);
        }
    }

    public static void ensureOperationSuccess(String action, JSONObject json) throws ProtocolBadContentException, OperationFailedException {
        // checkOperationResult can only return an accepted code, which here is 0, so the
        // comparison is false whenever it returns and any non-zero code leaves as an exception.
        if (checkOperationResult(action, json, 0) != 0) {
            throw new IllegalStateException("never reach here");
        }
    }
}
