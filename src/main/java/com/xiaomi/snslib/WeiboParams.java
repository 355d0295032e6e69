package com.xiaomi.snslib;

import com.weibo.sdk.android.WeiboParameters;

/**
 * Subclasses pair request parameters with the endpoint to post them to; ShareToSNS calls
 * buildParams then getServerUrl.
 */
public abstract class WeiboParams {

    /**
     * Get the request parameter with the given access token for posting
     *
     * @param accessToken The access token for authorization
     * @return The request parameter for posting
     */
    public abstract WeiboParameters buildParams(String accessToken);

    public abstract String getServerUrl();
}
