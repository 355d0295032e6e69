package com.xiaomi.snslib;

import android.text.TextUtils;

import com.weibo.sdk.android.WeiboParameters;

public class WeiboShareParams extends WeiboParams {

    /** The image shared to Weibo is empty, then it is only text update. */
    static final int SHARE_TYPE_UPDATE = 0;

    /** The image shared to Weibo is an image, then it is a photo upload. */
    static final int SHARE_TYPE_PHOTO = 1;

    /** The image shared to Weibo is a URL, then it is an update with URL. */
    static final int SHARE_TYPE_URL = 2;

    private final String mTextContent;

    private final String mImage;

    private final String mLat;

    private final String mLon;

    private int mShareType;

    public WeiboShareParams(String textContent, String imageUriOrUrl, String latitude,
            String longitude) {
        mTextContent = textContent;
        mImage = imageUriOrUrl;
        mLat = latitude;
        mLon = longitude;
        if (TextUtils.isEmpty(mImage)) {
            mShareType = SHARE_TYPE_UPDATE;
        } else if (mImage.startsWith("http://") || mImage.startsWith("https://")) {
            mShareType = SHARE_TYPE_URL;
        } else {
            mShareType = SHARE_TYPE_PHOTO;
        }
    }

    /**
     * Get the request parameter with the given access token
     *
     * @param accessToken The access token for authorization
     * @return The request parameter for posting
     */
    @Override
    public WeiboParameters buildParams(String accessToken) {
        WeiboParameters parameters = new WeiboParameters();
        parameters.add("access_token", accessToken);
        parameters.add("status", mTextContent);
        // Plain updates send only the token, status and optional location, with no image field.
        if (mShareType == SHARE_TYPE_URL) {
            parameters.add("url", mImage);
        } else if (mShareType == SHARE_TYPE_PHOTO) {
            parameters.add("pic", mImage);
        }
        // The location is added only when both coordinates are non-empty; a single coordinate is
        // dropped.
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLon)) {
            parameters.add("lat", mLat);
            parameters.add("long", mLon);
        }
        return parameters;
    }

    @Override
    public String getServerUrl() {
        switch (mShareType) {
            case SHARE_TYPE_UPDATE:
                return "https://api.weibo.com/2/statuses/update.json";
            case SHARE_TYPE_PHOTO:
                return "https://upload.api.weibo.com/2/statuses/upload.json";
            case SHARE_TYPE_URL:
                return "https://api.weibo.com/2/statuses/upload_url_text.json";
        }
        // This is reached only if mShareType holds a value outside the three constants, which the
        // constructor never sets.
        return null;
    }

    public int getShareType() {
        return mShareType;
    }

    public String getShareContent() {
        return mTextContent;
    }

    public String getShareImage() {
        return mImage;
    }
}
