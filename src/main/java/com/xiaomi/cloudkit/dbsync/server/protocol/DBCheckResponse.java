/*
 * Interprets the numeric code in a server JSON reply. checkResult returns the code when it is
 * among the accepted values. Otherwise it turns the code into an exception that carries the action
 * and the reply's result, reason and description.
 */
package com.xiaomi.cloudkit.dbsync.server.protocol;

import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DBCheckResponse {
    public static final int ERROR_CLOUD_SPACE_FULL = 50006;
    public static final int OK = 0;

    // Returns the result code if it is one of the accepted targets, otherwise throws
    private static int checkResult(String action, JSONObject response, Integer... targets)
            throws ProtocolBadContentException, OperationFailedException {
        try {
            int resultCode = getResultCode(response);
            if (Arrays.asList(targets).contains(resultCode)) {
                return resultCode;
            }
            String resultValue = response.optString("result", "");
            String reason = response.optString("reason", "");
            String description = response.optString("description", "");
            // For example, code 50006 throws SpaceNotEnoughException, while any other rejected
            // code, such as 1, throws OperationFailedException. Text fields that are absent are
            // passed on as empty strings.
            switch (resultCode) {
                case ERROR_CLOUD_SPACE_FULL:
                    throw new SpaceNotEnoughException(resultCode, action, resultValue, reason, description);
                default:
                    throw new OperationFailedException(resultCode, action, resultValue, reason, description);
            }
        } catch (JSONException e) {
            throw new ProtocolBadContentException("action: " + action, e);
        }
    }

    public static final void ensureOperationSuccess(String action, JSONObject response) throws ProtocolBadContentException, OperationFailedException {
        // Zero is the only accepted code, so checkResult either returns 0 or throws, and the
        // branch below is not taken.
        if (checkResult(action, response, Arrays.copyOf(new Integer[]{0}, 1)) != 0) {
            throw new IllegalStateException("never reach here");
        }
    }

    public static final int getResultCode(JSONObject response) throws JSONException {
        return response.getInt("code");
    }
}
