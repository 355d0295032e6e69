// Stand-in for the account SDK's com.xiaomi.accountsdk.request.CipherException: a request or response could not be encrypted or decrypted.
package com.xiaomi.accountsdk.request;

public class CipherException extends Exception {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
