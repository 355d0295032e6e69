/*
 * Keeps at most one banner record as a JSON string in a private preferences file. It returns the
 * record only while it belongs to the given user and the current locale and has not expired.
 * Saving null removes the record. Loading returns null when nothing is stored, the text does not
 * parse, or any check fails.
 */
package com.miui.cloudservice.sync.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerStorage {
    public static void saveBannerInfo(Context context, JSONObject json) {
        SharedPreferences preferences = getPreferences(context);
        if (json != null) {
            preferences.edit().putString("banner_info", json.toString()).commit();
        } else {
            // A null record clears the cache, so a response without a banner also removes an
            // earlier one.
            preferences.edit().remove("banner_info").commit();
        }
    }

    public static BannerInfo loadBannerInfo(Context context, String userId) {
        if (userId == null) {
            throw new IllegalArgumentException("null == userId");
        }

        SharedPreferences preferences = getPreferences(context);
        String bannerJsonStr = preferences.getString("banner_info", null);
        if (bannerJsonStr == null) {
            return null;
        }

        try {
            JSONObject bannerInfoJO = new JSONObject(bannerJsonStr);
            BannerInfo bannerInfo = new BannerInfo(bannerInfoJO);
            if (isBannerValid(context, userId, bannerInfo)) {
                return bannerInfo;
            } else {
                return null;
            }
        } catch (JSONException e) {
            XLogger.loge("bad banner info json in storage");
            return null;
        }
    }

    private static boolean isBannerValid(Context context, String userId, BannerInfo bannerInfo) {
        // Compared with the caller's user id, so a record saved for another account is never
        // returned.
        if (!TextUtils.equals(bannerInfo.getUserId(), userId)) {
            XLogger.logw("user not match");
            return false;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        String localeStr = locale.toString();
        if (!TextUtils.equals(bannerInfo.getLocale(), localeStr)) {
            XLogger.logw("locale not match");
            return false;
        }

        long now = System.currentTimeMillis();
        XLogger.logi("expire: " + bannerInfo.getExpireIntervalMillis() + ", now: " + now);
        // Expired once its age reaches the interval. Example: written at 0 with the one-day
        // default, it is valid at 86,399,999 ms and rejected at 86,400,000. The absolute value
        // also rejects records stamped that far in the future.
        if (Math.abs(now - bannerInfo.getTimestampMillis()) >= bannerInfo.getExpireIntervalMillis()) {
            return false;
        }

        return true;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("banner_info_storage", Context.MODE_PRIVATE);
    }
}
