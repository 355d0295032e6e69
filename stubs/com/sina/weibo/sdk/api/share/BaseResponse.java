// Stand-in for the Weibo share SDK's response: the Weibo app's result code and message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
