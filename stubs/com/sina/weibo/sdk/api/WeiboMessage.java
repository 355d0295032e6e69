// Stand-in for the Weibo share SDK's single-object message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
