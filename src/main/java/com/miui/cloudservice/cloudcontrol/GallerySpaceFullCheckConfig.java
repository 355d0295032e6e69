package com.miui.cloudservice.cloudcontrol;

import org.json.JSONObject;

/**
 * When the gallery space-full notice may be shown, from the cloud control object
 * "gallery_space_full_check".
 */
public class GallerySpaceFullCheckConfig {
    public final int bubbleMinItemCount;
    public final int minIncreaseCount;
    public final long notifyIntervalMillis;

    private GallerySpaceFullCheckConfig(JSONObject json) {
        bubbleMinItemCount = json.optInt("bubble_min_item_count", 1);
        minIncreaseCount = json.optInt("min_increase_count", 1);
        notifyIntervalMillis = json.optLong("notify_interval_millis", 24 * 60 * 60 * 1000L);
    }

    public static GallerySpaceFullCheckConfig createDefault() {
        return new GallerySpaceFullCheckConfig(new JSONObject());
    }

    public static GallerySpaceFullCheckConfig fromJson(JSONObject json) {
        JSONObject check = json.optJSONObject("gallery_space_full_check");
        return new GallerySpaceFullCheckConfig(check != null ? check : new JSONObject());
    }
}
