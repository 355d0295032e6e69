/*
 * Lists the failure kinds a velvator operation can end in, each paired with a numeric code and a
 * string resource for its user message; VelvaTorTask picks one when it turns a caught exception
 * into a VelvaTorException. Codes run from 0 to 12, with ERROR_UNKNOWN set apart at 1000.
 */
package com.miui.cloudservice.velvator.base;

import com.miui.cloudservice.R;

public enum ErrorCode {
    ERROR_UNKNOWN(1000, R.string.error_velvator_unknown),
    ERROR_CANCELED(0, R.string.error_canceled),
    ERROR_TIMEOUT(1, R.string.error_timeout),
    ERROR_DEVICE_UNSUPPORTED(2, R.string.error_unsupported),
    ERROR_SERVER_BUSY(3, R.string.error_server_busy),
    ERROR_SERVER_ERROR(4, R.string.error_server_error),
    ERROR_REQUEST_ERROR(5, R.string.error_request_error),
    ERROR_CREDENTIAL_FAIL(6, R.string.error_credential_fail),
    ERROR_RETRY_EXCEED_LIMIT(7, R.string.error_retry_exceed_limit),
    ERROR_LOCK_SCREEN_PWD_VERIFY_EXCEED_LIMIT(8, R.string.error_screen_pwd_retry_exceed_limit),

    ERROR_MASTERKEY_EXISTS(9, R.string.error_masterkey_exists),
    ERROR_MASTERKEY_CHANGED(10, R.string.error_masterkey_changed),
    ERROR_TOKEN_EXPIRED(11, R.string.error_token_expired),
    ERROR_RESET_RETRY_EXCEED_LIMIT(12, R.string.error_reset_retry_exceed_limit),
    ;

    public int code;
    public int messageId;

    ErrorCode(int code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }
}
