/*
 * Turns the JSON of a web push message into a URL, title and description, posts a notification
 * that opens that URL in WXEntryActivity, and can cache the raw JSON in shared preferences
 * together with an absolute expire time. The constructor does all parsing, so the getters and the
 * notification see only what parseContent managed to read. cacheContent stores the content and
 * arms an AlarmManager alarm through scheduleAlarm. CacheClearTask later deletes the cached
 * content and expire time once that time has passed, and resetAlarm re-arms the alarm from the
 * stored time.
 */
package com.miui.cloudservice.push.webpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.push.AlarmReceiver;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.NotificationChannelUtils;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PushWebUrlInfo {
    /**
     * Raw push JSON exactly as received; cacheContent stores this string, not the parsed fields.
     */
    private String content;
    private String description;
    private boolean cache;
    /**
     * Lifetime of the cached content in seconds; cacheContent multiplies it by 1000 to get
     * milliseconds.
     */
    private long expireAfter;
    private String url;
    private String title;
    private String messageId;

    /**
     * setContent runs before parseContent; with null content every parsed field keeps its default
     * (null, false or 0).
     */
    public PushWebUrlInfo(String content, String messageId) {
        setContent(content);
        parseContent(content);
        this.messageId = messageId;
    }

    /**
     * Nothing is scheduled when no expire time is stored (-1); the log shows the seconds left,
     * which are negative once the time has passed.
     */
    public static void resetAlarm(Context context) {
        long expireTime = getCachedExpireTime(context);
        if (expireTime != -1) {
            scheduleAlarm(context, expireTime);
            Log.d("PushWebUrlInfo", "reset alerm " + (int) ((expireTime - System.currentTimeMillis()) / 1000));
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * With cache set and expireAfter 3600, the stored expire time is now plus 3,600,000 ms. The
     * message id is stored even when cache is false.
     */
    public void cacheContent(Context context) {
        if (this.cache) {
            CloudServicePrefs.setString(context, "pref_cached_mipush_web_content", this.content);
            long expireTime = System.currentTimeMillis() + (this.expireAfter * 1000);
            CloudServicePrefs.setLong(context, "pref_cached_mipush_message_expire_time", expireTime);
            scheduleAlarm(context, expireTime);
        }
        if (!TextUtils.isEmpty(this.messageId)) {
            CloudServicePrefs.setString(context, "pref_cached_mipush_message_id", this.messageId);
        }
    }

    public void showNotification(Context context) {
        Intent intent = createOpenIntent(context);
        // With FLAG_UPDATE_CURRENT, a newer push replaces the extras of
        // an earlier pending intent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PackageManager pm = context.getPackageManager();
        Bitmap largeIcon = null;
        // The cast assumes the launcher icon is a BitmapDrawable; only a missing package falls
        // back to the bundled icon resource.
        try {
            largeIcon = ((BitmapDrawable) pm.getApplicationIcon("com.miui.cloudservice")).getBitmap();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PushWebUrlInfo", "get package icon exception", e);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        }
        postNotification(context, largeIcon, getTitle(), getDescription(), contentIntent);
    }

    private void setContent(String content) {
        if (content != null) {
            this.content = content;
        }
    }

    public static long getCachedExpireTime(Context context) {
        return CloudServicePrefs.getLong(context, "pref_cached_mipush_message_expire_time", -1);
    }

    /**
     * All tasks share one single-thread executor, so clears run one after another; the task is
     * returned so the caller can track it.
     */
    public static CacheClearTask clearExpiredCacheAsync(Context context) {
        CacheClearTask task = new CacheClearTask(context);
        task.executeOnExecutor(CacheClearTask.executor, new Void[0]);
        return task;
    }

    /**
     * The outer object's "content" field holds a second JSON document as a string. If it is
     * missing, optString yields "" and new JSONObject("") throws, so the catch leaves url, title
     * and description null. Missing keys inside the inner object give "", false or 0.
     */
    private void parseContent(String webContentJson) {
        if (webContentJson == null) {
            return;
        }
        Log.d("PushWebUrlInfo", "parse content string : " + webContentJson);
        try {
            JSONObject jsonObject = new JSONObject(webContentJson);
            jsonObject.optString("type");
            String contentStr = jsonObject.optString("content");
            JSONObject contentObject = new JSONObject(contentStr);
            this.url = contentObject.optString("url");
            this.title = contentObject.optString("title");
            this.description = contentObject.optString("description");
            this.cache = contentObject.optBoolean("cache");
            this.expireAfter = contentObject.optLong("expireAfter");
            Log.d("PushWebUrlInfo", "parse content json object success");
        } catch (JSONException e) {
            Log.e("PushWebUrlInfo", "parse content string fail : " + e.getMessage());
        }
    }

    /**
     * Builds the intent that the notification's pending intent wraps; extra_from_push_notification
     * is always true, and the message id is added only when it is not empty.
     */
    public Intent createOpenIntent(Context context) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("com.miui.sdk.hybrid.extra.URL", getUrl());
        if (!TextUtils.isEmpty(this.messageId)) {
            bundle.putString("extra_message_id", this.messageId);
        }
        bundle.putBoolean("extra_from_push_notification", true);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The fixed tag "brivator_web_push" with id 0 makes each new push replace the previous
     * notification instead of stacking.
     */
    private void postNotification(Context context, Bitmap largeIcon, String title, String content, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(largeIcon);
        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setWhen(0);
        NotificationChannelUtils.setNotificationChannelId(builder, "CloudServiceChannelId");
        Notification n = builder.build();
        // enable all default sound, vibration and light settings
        n.defaults = -1;
        miui.cloud.app.Notification.addMiuiNotification(n);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify("brivator_web_push", 0, n);
    }

    /**
     * The same intent with request code 0 always resolves to the same PendingIntent, so
     * AlarmManager.set replaces any earlier clear alarm rather than adding one.
     */
    public static void scheduleAlarm(Context context, long expireTime) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("brivator_clear_cache");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long current = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        int timeInSeconds = 0;
        long timeSpanToTrigger = expireTime - current;
        // The remaining time is truncated to whole seconds: 5,500 ms gives 5 s. A time already
        // past gives 0, so the alarm is set for the current moment.
        if (timeSpanToTrigger > 0) {
            timeInSeconds = (int) (timeSpanToTrigger / 1000);
        } else {
            Log.d("PushWebUrlInfo", "already time out" + timeSpanToTrigger);
        }
        calendar.add(Calendar.SECOND, timeInSeconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static class CacheClearTask extends AsyncTask<Void, Void, Void> {
        public static final Executor executor = Executors.newSingleThreadExecutor();
        private final Context appContext;

        public CacheClearTask(Context context) {
            // Holds the application context, so the task keeps no reference to the caller's
            // context.
            appContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            long expireTime = PushWebUrlInfo.getCachedExpireTime(appContext);
            // Only the content and expire time are removed; the cached message id stays.
            if (expireTime != -1 && expireTime - System.currentTimeMillis() < 0) {
                CloudServicePrefs.remove(appContext, "pref_cached_mipush_web_content");
                CloudServicePrefs.remove(appContext, "pref_cached_mipush_message_expire_time");
                Log.d("PushWebUrlInfo", "time out. clear cached web push content");
            }
            return null;
        }
    }
}
