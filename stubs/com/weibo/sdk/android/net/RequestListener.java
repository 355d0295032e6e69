// Stand-in for the old Weibo SDK's request callback.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onError(WeiboException e);
}
