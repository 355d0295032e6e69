package com.miui.cloudservice.sync.banner;

import com.miui.cloudservice.sync.banner.model.BannerPayload;

import org.json.JSONObject;

/**
 * The server's answer to the banner query; without a payload when it failed or has no banner.
 */
public class BannerResponse {
    private final BannerPayload payload;

    public BannerResponse(JSONObject json) {
        JSONObject data = json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
        BannerPayload parsed = data == null ? null : new BannerPayload(data);
        payload = parsed == null || parsed.getBanner() == null ? null : parsed;
    }

    public BannerPayload getPayload() {
        return payload;
    }
}
