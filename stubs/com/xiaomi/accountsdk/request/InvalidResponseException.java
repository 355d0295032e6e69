// Stand-in for the account SDK's com.xiaomi.accountsdk.request.InvalidResponseException: the server's answer could not be read.
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }

    public InvalidResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
