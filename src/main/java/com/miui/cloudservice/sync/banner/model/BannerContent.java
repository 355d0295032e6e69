package com.miui.cloudservice.sync.banner.model;

import org.json.JSONObject;

/**
 * The notification of a banner item: its texts, when to show it (ms since the epoch, 0 = at once)
 * and whether it may only be shown while online.
 */
public class BannerContent {
    private final String title;
    private final String description;
    private final long showTime;
    private final boolean needsNetwork;

    public BannerContent(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        showTime = json.optLong("showTime", 0L);
        needsNetwork = json.optBoolean("needNetwork", false);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getShowTime() {
        return showTime;
    }

    public boolean needsNetwork() {
        return needsNetwork;
    }
}
