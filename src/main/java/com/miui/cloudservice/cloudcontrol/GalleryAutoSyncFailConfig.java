package com.miui.cloudservice.cloudcontrol;

import org.json.JSONObject;

/**
 * Schedule of the gallery auto-sync-fail notification, from the cloud control object
 * "gallery_auto_sync_fail_strategy"; all values in days.
 */
public class GalleryAutoSyncFailConfig {
    public final int firstStageDays;
    public final int firstStageIntervalDays;
    public final int laterStageIntervalDays;
    public final int clickQuietDays;
    public final int clickedNotifyIntervalDays;

    private GalleryAutoSyncFailConfig(JSONObject json) {
        firstStageDays = json.optInt("first_stage_days", 7);
        firstStageIntervalDays = json.optInt("first_stage_interval_days", 1);
        laterStageIntervalDays = json.optInt("later_stage_interval_days", 3);
        clickQuietDays = json.optInt("click_quiet_days", 3);
        clickedNotifyIntervalDays = json.optInt("clicked_notify_interval_days", 7);
    }

    public static GalleryAutoSyncFailConfig createDefault() {
        return new GalleryAutoSyncFailConfig(new JSONObject());
    }

    public static GalleryAutoSyncFailConfig fromJson(JSONObject json) {
        JSONObject strategy = json.optJSONObject("gallery_auto_sync_fail_strategy");
        return new GalleryAutoSyncFailConfig(strategy != null ? strategy : new JSONObject());
    }
}
