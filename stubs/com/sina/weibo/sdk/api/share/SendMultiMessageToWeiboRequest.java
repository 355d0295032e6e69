// Stand-in for the Weibo share SDK's text-and-image share request.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    void fill(Intent intent) {
        if (multiMessage == null) {
            return;
        }
        if (multiMessage.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, multiMessage.textObject.text);
        }
        if (multiMessage.imageObject != null) {
            intent.putExtra("image_data", multiMessage.imageObject.imageData);
        }
    }
}
