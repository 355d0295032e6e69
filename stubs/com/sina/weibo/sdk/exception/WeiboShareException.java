// Stand-in for the Weibo share SDK's error.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
