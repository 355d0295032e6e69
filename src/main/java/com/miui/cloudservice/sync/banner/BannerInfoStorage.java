/*
 * Keeps a single banner record as a JSON string in a private SharedPreferences file and returns it
 * only while it still fits the caller. updateBannerInfo writes or clears the record.
 * getAvailableBannerInfo parses it into a BannerInfo and passes it through isAvailableBannerInfo,
 * which checks user, locale and age.
 */
package com.miui.cloudservice.sync.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图信息的持久化存储
 */
public class BannerInfoStorage {

    /**
     * One key means only one record exists; each update replaces the previous one.
     */
    private static final String KEY_BANNER_OBJ = "banner_info";

    public static void updateBannerInfo(Context appCtx, JSONObject newObj) {
        SharedPreferences preferences = getStorageSp(appCtx);
        if (newObj != null) {
            preferences.edit().putString(KEY_BANNER_OBJ, newObj.toString()).commit();
        } else {
            // A null object removes the record, so later reads return null.
            preferences.edit().remove(KEY_BANNER_OBJ).commit();
        }
    }

    /**
     * 获取用户有效的 bannerInfo
     * @param appCtx 上下文
     * @param userId 用户id
     * @return 有效的bannerInfo
     */
    public static BannerInfo getAvailableBannerInfo(Context appCtx, String userId) {
        if (null == userId) {
            throw new IllegalArgumentException("null == userId");
        }
        SharedPreferences preferences = getStorageSp(appCtx);
        String objJsonStr = preferences.getString(KEY_BANNER_OBJ, null);
        // A missing record, a bad JSON string and a failed check all return null, so callers
        // cannot tell them apart.
        if (null == objJsonStr) {
            return null;
        }
        try {
            JSONObject objJson = new JSONObject(objJsonStr);
            BannerInfo bannerInfo = new BannerInfo(objJson);
            if (!isAvailableBannerInfo(appCtx, userId, bannerInfo)) {
                return null;
            }
            return bannerInfo;
        } catch (JSONException e) {
            XLogger.loge("bad banner info json in storage");
            return null;
        }
    }

    private static boolean isAvailableBannerInfo(Context ctx, String userId, BannerInfo bannerInfo) {
        if (!TextUtils.equals(bannerInfo.getUserId(), userId)) {
            XLogger.logw("user not match");
            return false;
        }
        // Locale.toString gives forms such as "zh_CN", and the stored locale must match it
        // exactly.
        String curLocale = ctx.getResources().getConfiguration().locale.toString();
        if (!TextUtils.equals(bannerInfo.getLocale(), curLocale)) {
            XLogger.logw("locale not match");
            return false;
        }
        long nowRtc = System.currentTimeMillis();
        XLogger.logi("expire: " + bannerInfo.getExpireIntervalMillis() + ", now: " + nowRtc);
        // The absolute value also expires timestamps in the future: timestamp 10000, now 4000 and
        // interval 5000 give 6000 >= 5000, so the record is rejected. An interval of zero or less
        // always rejects.
        long deltaTimeRTCMillis = Math.abs(nowRtc - bannerInfo.getTimestampMillis());
        if (deltaTimeRTCMillis >= bannerInfo.getExpireIntervalMillis()) {
            return false;
        }
        return true;
    }

    private static SharedPreferences getStorageSp(Context appCtx) {
        return appCtx.getSharedPreferences("banner_info_storage", Context.MODE_PRIVATE);
    }
}
