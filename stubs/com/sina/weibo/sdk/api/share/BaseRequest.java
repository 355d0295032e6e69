// Stand-in for the Weibo share SDK's request base.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public abstract class BaseRequest {
    public String transaction;

    abstract void fill(Intent intent);
}
