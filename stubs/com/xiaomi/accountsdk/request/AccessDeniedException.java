// Stand-in for the account SDK's request exception com.xiaomi.accountsdk.request.AccessDeniedException (HTTP 403 from the server).
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}
