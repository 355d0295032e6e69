/*
 * Fetches the current user's banner from the server and stores it, throttled per user and locale.
 * needsRefresh skips the request when privacy is not agreed, or when the same user and locale last
 * succeeded less than five minutes ago. A successful response is parsed and stored through
 * BannerStorage (null when the server reports no banner). The request history is then written and
 * a broadcast goes to this app. Every task runs on one shared single-thread executor, so tasks run
 * one at a time and their history reads and writes do not interleave.
 */
package com.miui.cloudservice.sync.banner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.ChainedHashMap;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudRequestUtils;
import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerQueryTask extends AsyncTask<Void, Void, Void> {
    private static final String BANNER_URL = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE
            + "/mic/status/v2/user/banners";
    /**
     * Shared by BannerJobService for every query task; a single thread runs tasks in submission
     * order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private final String userId;
    private final Context appContext;
    private final String locale;
    private final SharedPreferences requestHistory;

    /**
     * Only the application context is kept, so the task does not hold the Service or Activity. The
     * locale is captured here, so a locale change after construction is not seen by this task.
     */
    public BannerQueryTask(Context context, String userId) {
        if (userId == null) {
            throw new IllegalArgumentException("null == userId");
        }

        appContext = context.getApplicationContext();
        this.userId = userId;
        Locale locale = appContext.getResources().getConfiguration().locale;
        this.locale = locale.toString();
        requestHistory = appContext.getSharedPreferences("request_history", Context.MODE_PRIVATE);
    }

    /**
     * The checks run in order: user, then locale, then time. With no history the defaults are ""
     * and 0, so a non-empty user or locale forces a refresh. Example: last success 299,000 ms ago
     * is not over 300,000, so the request is skipped. Math.abs also refreshes when the clock moved
     * back more than five minutes.
     */
    private boolean needsRefresh() {
        if (PrivacyHelper.isPrivacyNotAgreed(appContext)) {
            XLogger.logw("BannerQueryTask", "privacy denied");
            return false;
        }

        String lastRequestUser = requestHistory.getString("userid", "");
        String lastRequestLocale = requestHistory.getString("locale", "");
        long lastRequestTime = requestHistory.getLong("time", 0L);

        if (!TextUtils.equals(lastRequestUser, userId)) {
            XLogger.logi("BannerQueryTask", "last request user not match");
            return true;
        }

        if (!TextUtils.equals(lastRequestLocale, locale)) {
            XLogger.logi("BannerQueryTask", "last request locale not match");
            return true;
        }

        long now = System.currentTimeMillis();
        XLogger.logi("BannerQueryTask", "last request time： " + lastRequestTime + ", now: " + now);
        if (Math.abs(now - lastRequestTime) > 5 * 60 * 1000L) {
            return true;
        }

        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        XLogger.logd("BannerQueryTask", "requestServerBannerInfo()");

        if (!needsRefresh()) {
            return null;
        }

        XLogger.logd("BannerQueryTask", "locale:" + locale);
        // The banner is stored before the history is saved. A failure at any step is logged, and
        // the history stays unwritten, so the next run retries without the five-minute wait.
        try {
            ChainedHashMap<String, String> requestParams = new ChainedHashMap<>();
            requestParams.addEntry("locale", locale);
            String response = Request.secureGet(BANNER_URL, requestParams);
            XLogger.logd("BannerQueryTask", "response: " + response);
            JSONObject bannerJo = parseBannerInfo(response);
            saveBanner(bannerJo);
            saveRequestHistory();
        } catch (IllegalBlockSizeException | BadPaddingException | CloudServerException
                | IOException | JSONException | HttpResponseException e) {
            XLogger.loge("BannerQueryTask", "Error when request banner data: " + e);
        }

        return null;
    }

    /**
     * commit writes synchronously, so the history is on disk before the broadcast goes out. The
     * broadcast is sent even when the server reported no banner.
     */
    private void saveRequestHistory() {
        requestHistory.edit()
                .putString("userid", userId)
                .putString("locale", locale)
                .putLong("time", System.currentTimeMillis())
                .commit();

        sendBannerBroadcast(appContext);
    }

    /**
     * A non-zero code becomes an HttpResponseException carrying that code, and missing keys throw
     * JSONException. Both abort the save. The user, locale and fetch time are added to the banner
     * object before it is returned.
     */
    private JSONObject parseBannerInfo(String response) throws JSONException, HttpResponseException {
        JSONObject rootJo = new JSONObject(response);
        int code = rootJo.getInt("code");
        if (code != 0) {
            throw new HttpResponseException(code);
        }

        JSONObject dataJo = rootJo.getJSONObject("data");
        boolean hasBanner = dataJo.getBoolean("hasBanner");
        if (!hasBanner) {
            return null;
        }

        JSONObject bannerInfoJo = dataJo.getJSONObject("bannerInfo");
        bannerInfoJo.put("userId", userId);
        bannerInfoJo.put("locale", locale);
        bannerInfoJo.put("timestamp", System.currentTimeMillis());
        return bannerInfoJo;
    }

    private void saveBanner(JSONObject bannerJo) {
        BannerStorage.saveBannerInfo(appContext, bannerJo);
    }

    /**
     * setPackage limits delivery to receivers inside this app.
     */
    private static void sendBannerBroadcast(Context context) {
        Intent intent = new Intent("action_cloud_banner");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
