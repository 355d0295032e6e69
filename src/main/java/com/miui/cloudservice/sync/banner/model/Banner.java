package com.miui.cloudservice.sync.banner.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner info of the account: its items and how long it stays valid (ms).
 */
public class Banner {
    private final String bannerId;
    private final long timeout;
    private final List<BannerItem> items = new ArrayList<>();

    public Banner(JSONObject json) {
        timeout = json.optLong("expiredInterval", 24 * 60 * 60 * 1000L);
        JSONArray banners = json.optJSONArray("banners");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; banners != null && i < banners.length(); i++) {
            JSONObject item = banners.optJSONObject(i);
            if (item != null) {
                items.add(new BannerItem(item));
                ids.append(ids.length() == 0 ? "" : ",").append(item.optString("id"));
            }
        }
        // the info has no id of its own on the server: its items' ids name it
        bannerId = json.optString("id", ids.toString());
    }

    public String getBannerId() {
        return bannerId;
    }

    public long getTimeout() {
        return timeout;
    }

    public List<BannerItem> getItems() {
        return items;
    }
}
