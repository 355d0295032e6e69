package com.miui.cloudservice.cloudcontrol;

import org.json.JSONObject;

/**
 * When the gallery space-full notice may be shown, from the cloud control object
 * "gallery_space_full_check".
 */
public class CloudControlConfig2 {
    public final int bubbleMinItemCount;
    public final int minIncreaseCount;
    public final long notifyIntervalMillis;

    private CloudControlConfig2(JSONObject json) {
        bubbleMinItemCount = json.optInt("bubble_min_item_count", 1);
        minIncreaseCount = json.optInt("min_increase_count", 1);
        notifyIntervalMillis = json.optLong("notify_interval_millis", 24 * 60 * 60 * 1000L);
    }

    public static CloudControlConfig2 createDefault() {
        return new CloudControlConfig2(new JSONObject());
    }

    public static CloudControlConfig2 fromJson(JSONObject json) {
        JSONObject check = json.optJSONObject("gallery_space_full_check");
        return new CloudControlConfig2(check != null ? check : new JSONObject());
    }
}
