package com.miui.cloudservice.sync.banner.model;

import org.json.JSONObject;

/**
 * The data of the banner answer: the banner info when the account has one.
 */
public class BannerPayload {
    private final Banner banner;

    public BannerPayload(JSONObject data) {
        JSONObject info = data.optBoolean("hasBanner") ? data.optJSONObject("bannerInfo") : null;
        banner = info == null ? null : new Banner(info);
    }

    public Banner getBanner() {
        return banner;
    }
}
