/*
 * Reads one entry of the server's banner list into fields that never change after construction.
 */
package com.miui.cloudservice.sync.banner.model;

import org.json.JSONObject;

/**
 * One banner of the server's list, with the notification it may carry.
 */
public class BannerItem {
    private final String id;
    private final String clickType;
    private final String clickAction;
    private final String clickContent;
    private final boolean useSso;
    private final BannerContent notification;

    public BannerItem(JSONObject json) {
        // optString gives an empty string rather than null for a missing key, so these text
        // getters never return null.
        id = json.optString("id");
        clickType = json.optString("clickType");
        clickAction = json.optString("clickAction");
        clickContent = json.optString("clickContent");
        useSso = json.optBoolean("useSSO", false);
        JSONObject notificationJson = json.optJSONObject("notification");
        // An absent "notification" key, or one whose value is not a JSON object, leaves this null,
        // which is what hasNotification reports.
        notification = notificationJson == null ? null : new BannerContent(notificationJson);
    }

    public String getId() {
        return id;
    }

    public String getClickType() {
        return clickType;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getClickContent() {
        return clickContent;
    }

    public boolean useSso() {
        return useSso;
    }

    public boolean hasNotification() {
        return notification != null;
    }

    public BannerContent getNotification() {
        return notification;
    }
}
