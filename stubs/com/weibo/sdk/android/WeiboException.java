// Stand-in for the old Weibo SDK's request error; the message is the server's error body.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
