/*
 * Turns a push payload into a web notification, and can cache the raw payload in preferences until
 * an expiry time. The constructor keeps the raw string and reads a nested JSON object for the url,
 * title, description, a cache flag and an expiry in seconds. saveContentToPref then stores the
 * payload and expiry and schedules a clear-cache broadcast for that moment. showPushNotifation
 * posts a notification whose tap opens WXEntryActivity with the url. The stored expiry is shared
 * state: resetTimerPendingIntent re-arms the alarm from it, and the background task deletes the
 * cached payload and expiry once that moment has passed.
 */
package com.miui.cloudservice.push.data;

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
import com.miui.cloudservice.util.NotificationUtil;
import com.miui.cloudservice.util.PrefUtils;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PushWebUrlInfo {
    private static final String TAG = "PushWebUrlInfo";
    /**
     * Parsed from the JSON held in the push's {@code content} field
     */
    private String mLoadUrl;
    private String mTitle;
    private String mDescription;

    /**
     * Set from the constructor argument; it is written to preferences and to the intent extras
     * only when non-empty.
     */
    private String mMessageID;

    /**
     * Save for Cloud logic
     */
    private String mPushContent;
    /**
     * Read from the inner keys "cache" and "expireAfter"; when a key is missing, the opt getters
     * leave these at false and 0.
     */
    private boolean mSaveContent;
    /**
     * Expiry in seconds relative to when the payload is saved, not an absolute time.
     */
    private long mExpireTime;

    /**
     * Both setContent and parseContent return early on null, so a null payload leaves every field
     * at its default.
     */
    public PushWebUrlInfo(String content, String messageID) {
        setContent(content);
        parseContent(content);
        mMessageID = messageID;
    }

    public String getUrl() {
        return mLoadUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    private void setContent(String content) {
        if (content == null) {
            return;
        }
        mPushContent = content;
    }

    public void saveContentToPref(Context context) {
        if (mSaveContent) {
            PrefUtils.saveString(context, "pref_cached_mipush_web_content", mPushContent);
            // Seconds become an absolute wall-clock time, e.g. expireAfter 3600 gives now +
            // 3,600,000 ms; a missing expireAfter gives now, so the alarm fires at once.
            long alermTime = System.currentTimeMillis() + mExpireTime * 1000;
            PrefUtils.saveLong(context, "pref_cached_mipush_message_expire_time", alermTime);
            //alerm for realtime storage
            setTimerPendingIntent(context, alermTime);
        }
        // The message id is saved whether or not caching was requested.
        if (!TextUtils.isEmpty(mMessageID)) {
            PrefUtils.saveString(context, "pref_cached_mipush_message_id", mMessageID);
        }
    }

    /**
     * -1 is the sentinel for no stored expiry, which both callers test for.
     */
    public static long getExpireMilliTime(Context context) {
        return PrefUtils.getLong(context, "pref_cached_mipush_message_expire_time", -1);
    }

    /**
     * Re-arms the clear-cache alarm from the stored expiry and does nothing when none is stored;
     * the logged figure is whole seconds left, negative if the time has already passed.
     */
    public static void resetTimerPendingIntent(Context context) {
        long alerm;
        if ((alerm = getExpireMilliTime(context)) != -1) {
            setTimerPendingIntent(context, alerm);
            Log.d(TAG, "reset alerm " + (int) ((alerm - System.currentTimeMillis()) / 1000));
        }

    }

    public static void setTimerPendingIntent(Context context, long alermMilli) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("brivator_clear_cache");
        // Same component, action and request code 0 each call, so the PendingIntent matches any
        // earlier one and AlarmManager.set replaces the earlier alarm rather than adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        long nowMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        int expTime;
        // The gap is truncated to whole seconds and floored at 0, e.g. 2,500 ms becomes 2 s, so
        // the alarm can fire up to just under a second early, and a past expiry fires right away.
        long delta = alermMilli - nowMillis;
        if (delta > 0) {
            expTime = (int) (delta / 1000);
        } else {
            expTime = 0;
            Log.d(TAG, "already time out" + delta);
        }
        calendar.add(Calendar.SECOND, expTime);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * The outer object's "content" value is itself a JSON string; if it is missing, optString
     * yields an empty string and the inner parse throws, so the fields stay unset.
     */
    private void parseContent(String content) {
        if (content == null) {
            return;
        }

        Log.d(TAG, "parse content string : " + content);
        try {
            //parse the contents.
            JSONObject pushUrl = new JSONObject(content);
            pushUrl.optString("type");
            String jsonContent = pushUrl.optString("content");

            JSONObject jsonContentObj = new JSONObject(jsonContent);
            mLoadUrl= jsonContentObj.optString("url");
            mTitle = jsonContentObj.optString("title");
            mDescription = jsonContentObj.optString("description");
            mSaveContent = jsonContentObj.optBoolean("cache");
            mExpireTime = jsonContentObj.optLong("expireAfter");

            Log.d(TAG, "parse content json object success");
        } catch (JSONException e) {
            Log.e(TAG, "parse content string fail : " + e.getMessage());
            return;
        }
    }

    public void showPushNotifation(Context context){
        Intent intent = buildWebIntent(context);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new push
        // rewrites its extras instead of creating another.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap iconBitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            // When the package lookup fails, the bundled app icon is decoded as the large icon
            // instead.
            BitmapDrawable bd = (BitmapDrawable) pm.getApplicationIcon("com.miui.cloudservice");
            iconBitmap = bd.getBitmap();
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "get package icon exception", nnfe);
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        }
        showNotification(context, iconBitmap, getTitle(), getDescription(), clickIntent);
    }

    public Intent buildWebIntent(Context context) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("com.miui.sdk.hybrid.extra.URL", getUrl());
        if (!TextUtils.isEmpty(mMessageID)) {
            bundle.putString("extra_message_id", mMessageID);
        }
        // Tells the opened activity that the launch came from this notification.
        bundle.putBoolean("extra_from_push_notification", true);
        intent.putExtras(bundle);
        return intent;
    }

    private  void showNotification(Context context, Bitmap iconBitmap, String contentTitle, String contentText,
                                     PendingIntent pi) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pi);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(iconBitmap);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        builder.setAutoCancel(true);
        builder.setWhen(0);
        NotificationUtil.setChannelId(builder, "CloudServiceChannelId");
        // A fixed tag "brivator_web_push" and id 0 mean a new web push replaces the previous
        // notification instead of stacking.
        Notification notification = builder.build();
        // DEFAULT_ALL adds the default sound, vibration and lights on top of the builder settings.
        notification.defaults |= Notification.DEFAULT_ALL;
        miui.cloud.app.Notification.addMiuiNotification(notification);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify("brivator_web_push", 0, notification);
    }

    /**
     * Returns the started task so the caller can track it; all such tasks share one worker thread
     * and run one after another.
     */
    public static CheckWebPushEntranceTimeOutTask executeCheckWebPushEntranceTimeOutTask(Context context) {
        CheckWebPushEntranceTimeOutTask task = new CheckWebPushEntranceTimeOutTask(context);
        task.executeOnExecutor(CheckWebPushEntranceTimeOutTask.SINGLE_EXECUTOR);
        return task;
    }

    public static class CheckWebPushEntranceTimeOutTask extends AsyncTask<Void, Void, Void> {
        /**
         * Static, so it is shared by every instance of the task.
         */
        public static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
        private final Context mAppCtx;

        public CheckWebPushEntranceTimeOutTask(Context context) {
            // Only the application context is kept, so the task does not hold on to the caller's
            // context while it runs.
            mAppCtx = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... parms) {
            long expireTime = PushWebUrlInfo.getExpireMilliTime(mAppCtx);
            long now = System.currentTimeMillis();
            if (expireTime != -1) {
                // Only the payload and the expiry are removed; the message id key stays. With the
                // expiry gone, getExpireMilliTime returns -1, so resetTimerPendingIntent stops
                // re-arming.
                if ((expireTime - now) < 0) {
                    PrefUtils.remove(mAppCtx, "pref_cached_mipush_web_content");
                    PrefUtils.remove(mAppCtx, "pref_cached_mipush_message_expire_time");
                    Log.d(TAG, "time out. clear cached web push content");
                }
            }
            return null;
        }
    }

}
