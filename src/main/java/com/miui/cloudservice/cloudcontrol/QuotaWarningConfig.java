package com.miui.cloudservice.cloudcontrol;

import org.json.JSONObject;

/**
 * The quota warning notification, from the cloud control object "quota_warning": the share of
 * device buckets (0-100) that get it, and its schedule in days.
 */
public class QuotaWarningConfig {
    public final int threshold;
    public final int firstWindowDays;
    public final int shortIntervalDays;
    public final int longIntervalDays;
    public final int clickedWindowDays;
    public final int lastClickedWindowDays;

    private QuotaWarningConfig(JSONObject json) {
        threshold = json.optInt("threshold", 100);
        firstWindowDays = json.optInt("first_window_days", 7);
        shortIntervalDays = json.optInt("short_interval_days", 1);
        longIntervalDays = json.optInt("long_interval_days", 3);
        clickedWindowDays = json.optInt("clicked_window_days", 7);
        lastClickedWindowDays = json.optInt("last_clicked_window_days", 7);
    }

    public static QuotaWarningConfig createDefault() {
        return new QuotaWarningConfig(new JSONObject());
    }

    public static QuotaWarningConfig fromJson(JSONObject json) {
        JSONObject warning = json.optJSONObject("quota_warning");
        return new QuotaWarningConfig(warning != null ? warning : new JSONObject());
    }
}
