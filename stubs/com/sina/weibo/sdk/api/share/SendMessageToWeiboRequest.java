// Stand-in for the Weibo share SDK's single-object share request.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    void fill(Intent intent) {
        if (message != null && message.mediaObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.mediaObject.text);
        }
    }
}
