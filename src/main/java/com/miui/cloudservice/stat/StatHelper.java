/*
 * Wraps the MiStat analytics SDK so that callers record page views, count events, user properties,
 * network results and entry sources through one gate. Every record method first checks that
 * statistics are enabled and that a Xiaomi account is cached, and returns without tracking
 * otherwise. Event names join a group and a key with an underscore and replace dots. Parameters
 * are gathered by handing a StatParamImpl to a caller-supplied IStatParam.Builder.
 * initialStatsIfNeeded must run before anything is tracked: it caches the account, keeps it
 * current through an account-change broadcast, and initializes the SDK.
 */
package com.miui.cloudservice.stat;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;
import com.xiaomi.stat.MiStat;
import com.xiaomi.stat.MiStatParams;
import com.xiaomi.stat.NetAvailableEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class StatHelper {
    private static final String TAG = "StatHelper";
    /**
     * Written only inside the synchronized initialStatsIfNeeded, so it is read and set under the
     * class lock.
     */
    private static boolean isInitialized;
    /**
     * Cached Xiaomi account, and a null value disables all tracking. It is volatile because the
     * broadcast receiver replaces it while other threads read it in isStatsDisable.
     */
    private static volatile Account sCurAccount;

    /**
     * 初始化统计模块
     *
     * @param context 上下文
     */
    private static void start(Context context) {
        MiStat.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY", false, "com.miui.cloudservice");
    }

    /**
     * 由分组和名称拼出事件名，并把 `.` 替换为 `_`
     *
     * @param eventGroup 统计事件分组
     * @param eventKey   统计事件名称
     * @return v3 事件名称
     */
    private static String createStatV3EventName(String eventGroup, String eventKey) {
        // For example, group "sync.contact" and key "open" give "sync_contact_open".
        return filterEventName(eventGroup + "_" + eventKey);
    }

    /**
     * 过滤一些统计网站不支持的字符
     *
     * @param eventName 事件名称
     * @return 过滤后的事件名称
     */
    private static String filterEventName(String eventName) {
        // The argument is a regular expression, so the dot is escaped to match a literal dot
        // rather than any character.
        return eventName.replaceAll("\\.", "_");
    }

    /**
     * 记录页面的打开
     *
     * @param activity 页面的 activity
     * @param pageName 页面 activity 名/fragment 名称
     */
    public static void recordPageStart(Activity activity, String pageName) {
        // Returns quietly when stats are off or no account is cached, so callers need not check
        // first.
        if (isStatsDisable()) {
            return;
        }
        XLogger.debug("StatHelper", "recordPageStart=%s", pageName);
        MiStat.trackPageStart(pageName);
    }

    /**
     * 记录页面的关闭
     *
     * @param pageName 页面名
     */
    public static void recordPageEnd(String pageName) {
        if (isStatsDisable()) {
            return;
        }
        XLogger.debug("StatHelper", "recordPageEnd=%s", pageName);
        MiStat.trackPageEnd(pageName);
    }

    /**
     * 记录计数类型的统计事件
     *
     * @param eventGroup 计数统计事件分组
     * @param eventKey   计数统计事件名称
     */
    public static void recordCountEvent(String eventGroup, String eventKey) {
        if (isStatsDisable()) {
            return;
        }
        String eventName = createStatV3EventName(eventGroup, eventKey);
        XLogger.debug("StatHelper", "eventName=%s, eventGroup=%s", eventName, eventGroup);
        // The group goes into the event name and is also passed as the SDK's own group argument.
        MiStat.trackEvent(eventName, eventGroup);
    }

    /**
     * 记录计数类型的统计事件，其中包含了固定字符串类型
     *
     * @param eventGroup 计数统计事件分组
     * @param eventKey   计数统计事件名称
     * @param params     计数统计参数名与值
     */
    public static void recordCountEvent(String eventGroup, String eventKey, Map<String, String> params) {
        if (isStatsDisable()) {
            return;
        }
        // Wraps the map in a builder so that both overloads share one path. params must not be
        // null, since its entries are iterated when the builder runs, and every value is sent as a
        // string.
        recordCountEvent(eventGroup, eventKey, new IStatParam.Builder() {
            @Override
            public void build(IStatParam param) {
                // 构建参数
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    param.putString(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    /**
     * 记录计数类型的统计事件，其中包含了不固定数据类型的值
     *
     * @param eventGroup 计数事件分组
     * @param eventKey   计数事件名称
     * @param query      用来外部传入埋点和参数的接口
     */
    public static void recordCountEvent(String eventGroup, String eventKey, IStatParam.Builder query) {
        if (isStatsDisable()) {
            return;
        }

        String eventName = createStatV3EventName(eventGroup, eventKey);
        // A fresh holder per call, so values from one event never carry into the next.
        StatParamImpl statParam = new StatParamImpl();
        // The builder runs synchronously here and fills the holder before the event is sent.
        query.build(statParam);
        MiStatParams params = statParam.getParams();
        XLogger.debug("StatHelper", "eventName=%s, eventGroup=%s, params=%s", eventName, eventGroup, params.toJsonString());
        MiStat.trackEvent(eventName, eventGroup, params);
    }

    /**
     * 记录一次用户的属性
     *
     * @param eventGroup   字符串分组
     * @param eventKey     字符串名称
     * @param eventPropVal 字符串值
     */
    public static void recordStringPropertyEvent(String eventGroup, String eventKey, String eventPropVal) {
        if (isStatsDisable()) {
            return;
        }
        // The joined name becomes the property key: group "user" and key "vip.level" give property
        // "user_vip_level" holding eventPropVal.
        String eventName = createStatV3EventName(eventGroup, eventKey);
        XLogger.debug("StatHelper", "eventName=%s , value=%s", eventName, eventPropVal);
        MiStat.setUserProperty(eventName, eventPropVal);
    }

    /**
     * 记录用户的属性
     *
     * @param query 小米统计参数的映射
     */
    public static void recordPropertyEvent(IStatParam.Builder query) {
        if (isStatsDisable()) {
            return;
        }
        StatParamImpl statParam = new StatParamImpl();
        query.build(statParam);
        // Each key the builder puts becomes its own user property, with no group prefix.
        MiStat.setUserProperty(statParam.getParams());
    }

    /**
     * 每次网络请求记录网络成功的事件
     *
     * @param netStatParam 网络状态参数
     */
    public static void recordNetSuccessEvent(NetSuccessStatParam netStatParam) {
        if (isStatsDisable()) {
            return;
        }
        // 去掉 url 中的查询参数
        String url = removeUrlParams(netStatParam.url);
        // Success is always reported as result type 0 together with the real response code.
        MiStat.trackNetAvaliable(
                new NetAvailableEvent.Builder()
                        .flag(url)
                        .requestStartTime(netStatParam.requestStartTime)
                        .responseCode(netStatParam.responseCode)
                        .resultType(0)
                        .retryCount(netStatParam.retryCount)
                        .build()
        );
    }

    /**
     * 每次网络请求记录网络失败的事件
     *
     * @param netStatParam 网络状态参数
     */
    public static void recordNetFailedEvent(NetFailedStatParam netStatParam) {
        if (isStatsDisable()) {
            return;
        }
        int eventType;

        // Only an incoming result type of 2 stays 2, and every other failure is reported as 1. The
        // response code is always sent as 0.
        if (netStatParam.resultType == 2) {
            // 超时
            eventType = 2;
        } else {
            eventType = 1;
        }

        String url = removeUrlParams(netStatParam.url);
        MiStat.trackNetAvaliable(
                new NetAvailableEvent.Builder()
                        .flag(url)
                        .requestStartTime(netStatParam.requestStartTime)
                        .responseCode(0)
                        .resultType(eventType)
                        .retryCount(netStatParam.retryCount)
                        .build()
        );
    }

    /**
     * 删除 url 中的参数
     *
     * @param url 待处理的 url
     * @return 经过处理后的 url
     */
    private static String removeUrlParams(String url) {
        // Drops everything from the first question mark onward, so "/mic/sync/v2?id=1&t=2" becomes
        // "/mic/sync/v2". A URL without a question mark comes back unchanged.
        return url.replaceAll("\\?.*", "");
    }

    /**
     * 用户对于对话框的操作
     *
     * @param dialogName 对话框名称
     * @param operation  用户对话框中对于按钮的操作
     */
    public static void recordDialogEvent(String dialogName, String operation) {
        Map<String, String> map = new HashMap<>();
        map.put("param_result", operation);
        // Produces event "category_dialog_<dialogName>" with the operation under param_result.
        recordCountEvent("category_dialog", dialogName, map);
    }

    /**
     * 记录通知相关的事件
     *
     * @param eventKey         事件名称
     * @param notificationName 通知名称
     */
    public static void recordNotification(String eventKey, String notificationName) {
        Map<String, String> map = new HashMap<>();
        map.put("param_notification_name", notificationName);
        // Produces event "category_notification_<eventKey>" with the notification name as its only
        // parameter.
        recordCountEvent("category_notification", eventKey, map);
    }

    /**
     * 记录从来源进入当前页面的事件
     */
    public static void recordSourceToTarget(Intent intent, String pageName, Activity activity) {
        // Picks the source in this order. If the referrer differs from this package, the source is
        // that other app's package. If the referrer is this package, the source is the intent's
        // key_added_enter_source extra. With no referrer at all, the source is "unknown_source".
        // When the referrer is this package and the extra is missing or empty, nothing is
        // recorded.
        String referrer = getActivityReferrer(activity);
        String packageName = activity.getPackageName();
        String enterSource = intent != null ? intent.getStringExtra("key_added_enter_source") : null;

        if (!TextUtils.isEmpty(referrer)) {
            if (!TextUtils.equals(referrer, packageName)) {
                // 来源是其他应用
                recordSourceToTarget(referrer, pageName);
            } else if (!TextUtils.isEmpty(enterSource)) {
                // 来源是应用内的一个页面
                recordSourceToTarget(enterSource, pageName);
            }
        } else {
            recordSourceToTarget("unknown_source", pageName);
        }
    }

    /**
     * @param sourceApp 入口（或者说是跳转的应用来源）
     * @param target    出口
     */
    private static void recordSourceToTarget(String sourceApp, String target) {
        Map<String, String> map = new ArrayMap<>();

        // For example, "other.app.pkg -> SettingsPage".
        String sourceToTargetPage = sourceApp + " -> " + target;

        XLogger.logd(TAG, "recordSourceToTarget: " + sourceToTargetPage);

        map.put("param_enter_source_to_target", sourceToTargetPage);
        // All pairs share the single event "category_enter_source_key_enter_source" and differ
        // only in this parameter value.
        recordCountEvent("category_enter_source", "key_enter_source", map);
    }

    /**
     * 尝试获取 activity referrer
     *
     * @param activity 当前的 activity
     * @return referrer ，获取失败时为 null
     */
    public static String getActivityReferrer(Activity activity) {
        try {
            // The field is looked up on the base Activity class because getDeclaredField does not
            // search superclasses, so any subclass instance works.
            Class<?> activityClass = Class.forName("android.app.Activity");
            Field mReferrer = activityClass.getDeclaredField("mReferrer");
            // Without this, reading the non-public field throws IllegalAccessException, which
            // would make the method return null.
            mReferrer.setAccessible(true);
            return (String) mReferrer.get(activity);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            XLogger.loge(e);
            return null;
        }
    }

    /**
     * 获取当前入口来源
     *
     * @param activity 当前页面
     * @return 无 referrer 时为空值；来自其他应用时为其包名；否则为 intent 中的自定义入口
     */
    public static String getCurrentPageEnterSource(Activity activity) {
        Intent intent = activity.getIntent();
        // A null intent gives an empty extra. An intent without the extra makes getStringExtra
        // return null, and that null can be returned below.
        String extraEnterSource = intent != null ? intent.getStringExtra("key_added_enter_source") : "";

        String referrer = getActivityReferrer(activity);
        String packageName = activity.getPackageName();
        if (TextUtils.isEmpty(referrer)) {
            return "";
        } else {
            if (!TextUtils.equals(referrer, packageName)) {
                return referrer;
            } else {
                return extraEnterSource;
            }
        }
    }

    private static boolean isStatsDisable() {
        // Tracking is off when the enable flag is false or no account is cached, which covers
        // every call before initialStatsIfNeeded or updateAccount has run.
        return !StatConstants.isEnabled || sCurAccount == null;
    }

    public static synchronized void initialStatsIfNeeded(Context context) {
        if (isInitialized) {
            return;
        }

        XLogger.logd(TAG, "init stats");
        // Registering before the first lookup means any account change after this point still
        // refreshes the cache.
        registerAccountReceiver(context);
        updateAccount(context);

        // The SDK starts only after the account is cached. isInitialized is set last, so if a step
        // above throws, the flag stays false and a later call retries.
        start(context);
        isInitialized = true;
    }

    private static void registerAccountReceiver(Context context) {
        // 当添加或者移除账号时需要更新 sCurAccount
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the account on every change, so signing in enables tracking and signing
                // out disables it.
                updateAccount(context);
            }
        }, new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"));
    }

    public static void updateAccount(Context context) {
        // Replaces the cache wholesale; a null result turns tracking off through isStatsDisable.
        sCurAccount = ExtraAccountManager.getXiaomiAccount(context);
    }

    /**
     * 计数类型的统计可选参数
     */
    private static class StatParamImpl implements IStatParam {
        /**
         * Each put forwards straight to this MiStatParams, which the outer class reads back
         * through the private getParams once the builder finishes.
         */
        private MiStatParams params = new MiStatParams();

        private MiStatParams getParams() {
            return params;
        }

        @Override
        public void putString(String key, String value) {
            params.putString(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            params.putBoolean(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            params.putInt(key, value);
        }

        @Override
        public void putLong(String key, long value) {
            params.putLong(key, value);
        }
    }
}
