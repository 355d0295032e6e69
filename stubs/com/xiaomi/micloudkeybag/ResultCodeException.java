// Stand-in for the key bag client's error: a call the key bag service finished with a non-zero
// result code.
package com.xiaomi.micloudkeybag;

public class ResultCodeException extends Exception {
    private final int resultCode;

    public ResultCodeException(int resultCode) {
        super("result code = " + resultCode);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
