/*
 * Builds a banner record from JSON. Every field starts at a default and is overwritten only by
 * keys present in the input. The outer record holds the user id, locale, write time and expiry
 * interval that storage uses to judge freshness. It also holds a list of nested banners, each
 * carrying a wide picture URL and a click type, content and action. Array entries that are not
 * JSON objects are skipped.
 */
package com.miui.cloudservice.sync.banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    /**
     * Default lifetime of one day in milliseconds (24*60*60*1000 = 86,400,000), kept when the JSON
     * has no usable expiredInterval.
     */
    private long expireIntervalMillis = 24 * 60 * 60 * 1000L;
    private String userId = "";
    private String locale = "";
    private long timestampMillis = System.currentTimeMillis();
    private ArrayList<Banner> banners = new ArrayList<Banner>();

    public BannerInfo(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("Empty BannerInfo json object!");
        }

        userId = json.optString("userId", userId);
        locale = json.optString("locale", locale);
        // Without a timestamp key this falls back to construction time, so such a record counts as
        // freshly written.
        timestampMillis = json.optLong("timestamp", timestampMillis);

        try {
            // getLong throws when the key is missing or not numeric; the catch then keeps the
            // one-day default.
            long expiredInterval = json.getLong("expiredInterval");
            expireIntervalMillis = expiredInterval;
        } catch (JSONException e) {
            XLogger.logw("no expired time in JsonObject");
        }

        // A missing or non-array banners value leaves the list empty instead of failing.
        JSONArray bannerJA = json.optJSONArray("banners");
        if (bannerJA != null) {
            for (int i = 0; i < bannerJA.length(); ++i) {
                JSONObject bannerJO = bannerJA.optJSONObject(i);
                if (bannerJO != null) {
                    banners.add(new Banner(bannerJO));
                }
            }
        }
    }

    /**
     * Read-only view over the internal list; callers cannot add or remove banners through it.
     */
    public List<Banner> getBanners() {
        return Collections.unmodifiableList(banners);
    }

    public long getExpireIntervalMillis() {
        return expireIntervalMillis;
    }

    public String getLocale() {
        return locale;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "BannerInfo{" +
                "expireIntervalMillis=" + expireIntervalMillis +
                ", userId='" + userId + '\'' +
                ", locale='" + locale + '\'' +
                ", timestampRTCMillis=" + timestampMillis +
                ", banners=" + banners +
                '}';
    }

    /**
     * One banner entry. Absent keys leave empty strings or false in place of null, so the view can
     * test the URL with isEmpty.
     */
    public static class Banner {
        private String id = "";
        private String picUrlWide = "";
        private Boolean useSSO = false;
        private String clickContent = "";
        private String clickType = "";
        private String clickAction = "";

        public Banner(JSONObject json) {
            if (json == null) {
                throw new IllegalArgumentException("Empty Banner json object!");
            }

            id = json.optString("id", id);
            useSSO = json.optBoolean("useSSO", useSSO);
            clickContent = json.optString("clickContent", clickContent);
            clickType = json.optString("clickType", clickType);
            clickAction = json.optString("clickAction", clickAction);

            // The picture URL sits one level deeper under pictures. Without that object picUrlWide
            // stays empty, which BannerView treats as nothing to show.
            JSONObject picJO = json.optJSONObject("pictures");
            if (picJO != null) {
                picUrlWide = picJO.optString("picUrlWide", picUrlWide);
            }
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getClickContent() {
            return clickContent;
        }

        public String getClickType() {
            return clickType;
        }

        public String getPicUrlWide() {
            return picUrlWide;
        }

        @Override
        public String toString() {
            return "Banner{" +
                    "id='" + id + '\'' +
                    ", picUrlWide='" + picUrlWide + '\'' +
                    ", useSSO=" + useSSO +
                    ", clickContent='" + clickContent + '\'' +
                    ", clickType='" + clickType + '\'' +
                    ", clickAction='" + clickAction + '\'' +
                    '}';
        }
    }
}
