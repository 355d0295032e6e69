/*
 * Receives broadcasts and splits them by action. The custom stat action records one count event
 * built from the intent extras; any other action schedules the periodic daily stat job in
 * StatService. Count requests are handled only in the China region and need a stat type, a
 * category and a key in the extras.
 */
package com.miui.cloudservice.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import miui.cloud.common.XLogger;

/**
 * 用于处理Stat相关请求的广播事件
 * */
public class StatBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "StatBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        XLogger.debug(TAG, "stat broadcast received %s", intent);
        if (StatService.isStatIntent(intent)) {
            // 定制的stat请求
            handleStatRequest(intent);
        } else {
            // 其他情况安排每日统计任务
            handleDailyStat(context, intent);
        }
    }

    /**
     * 安排每日统计任务，任务由{@link StatService}执行。Intent中携带的数据被忽略。
     * */
    private void handleDailyStat(Context context, Intent intent) {
        // Extras are only logged as a warning; they never reach the daily job.
        if (intent.getExtras() != null && intent.getExtras().size() != 0) {
            // DailyStat暂时不处理具体的数据
            XLogger.warn(TAG, "data in Intent ignored for daily stat.");
        }
        StatService.scheduleDailyJob(context);
    }

    /**
     * 处理特定的统计信息请求，仅在中国区域生效
     */
    private void handleStatRequest(Intent intent) {
        // Outside China the request is dropped before any extras are read.
        if (!StatRegion.IS_CHINA_REGION) {
            return;
        }
        Bundle message = intent.getExtras();
        if (message == null) {
            XLogger.warn(TAG, "invalid stat request : empty bundle in intent");
            return;
        }
        // A missing extra_stat_type yields the default -1, which ends handling silently. Type 0 is
        // the only type acted on.
        int statType = message.getInt("extra_stat_type", -1);
        // 未被设置
        if (statType == -1) {
            return;
        }
        switch (statType) {
            case 0: // 单次统计
                String category = message.getString("extra_stat_category");
                String key = message.getString("extra_stat_key");
                // An empty or missing category or key is logged at debug level, and no event is
                // recorded.
                if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
                    XLogger.debug(TAG, "statOnce: category: %s, key: %s", category, key);
                } else {
                    Map<String, String> params = extractStatParams(message);
                    StatHelper.recordCountEvent(category, key, params);
                }
                break;
            default:
                XLogger.warn(TAG, "stat type %s is not supported by far", statType);
                break;
        }
    }

    // 排除了category和key的统计参数
    private static Map<String, String> extractStatParams(Bundle message) {
        Map<String, String> params = new androidx.collection.ArrayMap<>();
        for (String key : message.keySet()) {
            // Only the category and key extras are skipped, and every other extra is copied with
            // getString. For example, extra_stat_category, extra_stat_key and a string extra a="x"
            // produce the map {a=x}.
            if (TextUtils.equals(key, "extra_stat_category") || TextUtils.equals(key, "extra_stat_key")) {
                continue;
            }
            params.put(key, message.getString(key));
        }
        return params;
    }
}
