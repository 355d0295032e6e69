// Stand-in for the open SDK's com.xiaomi.opensdk.exception.AuthenticationException: the account's token was refused (HTTP 401/403).
package com.xiaomi.opensdk.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
