/*
 * Caches the raw JSON of the banner query's answer per account in the "banner_service" preferences
 * and rebuilds a BannerResponse from it. The answer comes either fresh from the server through
 * fetchBannerResponse or offline through loadCachedResponse. The same preferences also hold
 * per-item flags for shown notifications, per-banner flags for updated show states and a timeout
 * value. Every write uses commit, so it is on disk when the call returns.
 */
package com.miui.cloudservice.sync.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cloudservice.sync.banner.model.BannerContent;
import com.miui.cloudservice.util.ChainedHashMap;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudRequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the account's banner answer for BannerService, keeps the last one per account, and
 * remembers which banner notifications were shown.
 */
public class BannerHelper {
    private static final String BANNER_URL = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE
            + "/mic/status/v2/user/banners";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("banner_service", Context.MODE_PRIVATE);
    }

    public static BannerResponse fetchBannerResponse(Context context, String userId)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudServerException {
        ChainedHashMap<String, String> params = new ChainedHashMap<>();
        params.addEntry("locale", context.getResources().getConfiguration().locale.toString());
        String answer = Request.secureGet(BANNER_URL, params);
        // Any answer that is valid JSON gives a response, even one whose code is not 0 and so has
        // no payload; such an answer still replaces the account's cached one.
        BannerResponse response = parse(answer);
        if (response != null) {
            prefs(context).edit().putString("response_" + userId, answer).commit();
        }
        return response;
    }

    public static BannerResponse loadCachedResponse(Context context, String userId) {
        return parse(prefs(context).getString("response_" + userId, null));
    }

    private static BannerResponse parse(String answer) {
        try {
            // A missing entry (null) and text that is not a JSON object both give null instead of
            // an exception.
            return answer == null ? null : new BannerResponse(new JSONObject(answer));
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isNotificationShown(Context context, String itemId) {
        return prefs(context).getBoolean("shown_" + itemId, false);
    }

    public static void markNotificationShown(Context context, String itemId) {
        prefs(context).edit().putBoolean("shown_" + itemId, true).commit();
    }

    public static long getShowTime(BannerContent content) {
        return content.getShowTime();
    }

    public static boolean isTimeToShow(BannerContent content) {
        // A show time of 0, the default when the server gives none, is always due.
        return content.getShowTime() <= System.currentTimeMillis();
    }

    public static void saveTimeout(Context context, long time) {
        prefs(context).edit().putLong("timeout", time).commit();
    }

    public static boolean isShowStateUpdated(Context context, String bannerId) {
        return prefs(context).getBoolean("show_state_" + bannerId, false);
    }

    public static void markShowStateUpdated(Context context, String bannerId) {
        prefs(context).edit().putBoolean("show_state_" + bannerId, true).commit();
    }
}
