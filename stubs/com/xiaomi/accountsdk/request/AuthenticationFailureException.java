// Stand-in for the account SDK's request exception com.xiaomi.accountsdk.request.AuthenticationFailureException (HTTP 401 from the server).
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }
}
