/*
 * Shows reminder notifications that lead the user to a find-device guide screen, on a backoff
 * schedule kept in shared preferences. Intents reach onHandleIntent on the IntentService worker
 * thread. Each action is acted on only for user 0, and only when there is no account or the guide
 * operation reports that the feature is not open. A package-install action may post an
 * app-specific reminder. The check-time action is fired by an alarm this class sets itself; it
 * posts the generic reminder and schedules the next one, driven by the stored notify count and
 * notify time.
 */
package com.miui.cloudservice.finddevice;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.IntentService;
import miui.cloud.app.MiuiNotification;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.FindDeviceGuideActivity;
import com.miui.cloudservice.util.PrefUtils;

import miui.accounts.ExtraAccountManager;
import miui.os.UserHandle;

public class FindDeviceGuideService extends IntentService {

    /**
     * Created in onCreate from the application context. It is used only to ask whether the feature
     * is already open before a reminder is posted.
     */
    private FindDeviceGuideOperation guideOperation;

    public FindDeviceGuideService() {
        super("FindDeviceGuideService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        guideOperation = new FindDeviceGuideOperation(FindDeviceGuideOperation.FindDeviceStatusOperation.REFRESH, getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every action is checked against the account and isDeviceOpen() before posting, so a user who
     * already has the feature on gets no reminder. Any exception is logged and swallowed, so one
     * failing intent does not stop the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the primary user (id 0) gets reminders; secondary users return right away.
        if (UserHandle.myUserId() != 0) {
            Log.i("FindDeviceGuideService", "Not owner user, do nothing. ");
            return;
        }
        if (intent == null) {
            // ignore
            return;
        }
        // A null account is enough on its own to allow a reminder, whatever isDeviceOpen() would
        // say.
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        try {
            Log.d("FindDeviceGuideService", "action: " + action);
            if (TextUtils.equals(action, "com.miui.cloudservice.action.PACKAGE_ADDED")) {
                if (account == null || !guideOperation.isDeviceOpen()) {

                    final String packageName = intent.getStringExtra("cloudservice_extra_packagename");
                    Log.d("FindDeviceGuideService", "packageName: " + packageName);
                    if (!TextUtils.isEmpty(packageName)) {
                        // Matching uses endsWith on the extra. Only three fixed package-name
                        // suffixes pick an app-specific title and text; any other package posts
                        // nothing.
                        if (packageName.endsWith("com.tencent.mm")) {
                            // do noti wx
                            showGuideNotification(R.string.brivator_find_device_guide_noti_title_by_app_change_wx, R.string.brivator_find_device_guide_noti_content_by_app_change_wx);
                        } else if (packageName.endsWith("com.eg.android.AlipayGphone")) {
                            // do noti zfb
                            showGuideNotification(R.string.brivator_find_device_guide_noti_title_by_app_change_zfb, R.string.brivator_find_device_guide_noti_content_by_app_change_zfb);
                        } else if (packageName.endsWith("com.tencent.mobileqq")) {
                            // do noti qq
                            showGuideNotification(R.string.brivator_find_device_guide_noti_title_by_app_change_qq, R.string.brivator_find_device_guide_noti_content_by_app_change_qq);
                        }
                    }
                } else {
                    Log.d("FindDeviceGuideService", "find device opened package added");
                }
            } else if (TextUtils.equals(action, "com.miui.cloudservice.action.finddevice.SHOW_NOTIFICATION")) {
                if (account == null || !guideOperation.isDeviceOpen()) {
                    showNotification();
                } else {
                    Log.d("FindDeviceGuideService", "find device opened show notification");
                }
            } else if (TextUtils.equals(action, "com.miui.cloudservice.action.finddevice.CHECK_TIME_SHOW_NOTIFICATION")) {
                // This is the action the alarm delivers, so this branch is what keeps the reminder
                // cycle going.
                if (account == null || !guideOperation.isDeviceOpen()) {
                    checkTimeAndShowNotification();
                } else {
                    Log.d("FindDeviceGuideService", "find device opened  check time and show noti");
                }
            }
        } catch (Exception e) {
            Log.e("FindDeviceGuideService", "Exception happen when process action " + action, e);
        }
    }

    /**
     * Posts the generic reminder once the stored time has passed, then reschedules from the stored
     * count. If no valid time is stored, it posts nothing and only starts the cycle at count 0. If
     * the time is still in the future, it does nothing and leaves the pending alarm as it is.
     */
    private void checkTimeAndShowNotification() {
        int notifyCount = PrefUtils.getInt(this, "brivator_find_device_guide_notify_count", -1);
        // The stored count runs one ahead of the reminders shown. Stored values 1 through 7 each
        // post a reminder and store the next value, so once 8 is stored the cycle ends after seven
        // reminders.
        if (notifyCount > 7) { // max is 7.
            Log.d("FindDeviceGuideService", "showed seven times");
            return;
        }
        if (PrefUtils.contains(this, "brivator_find_device_guide_notify_time")) {
            long time = PrefUtils.getLong(this, "brivator_find_device_guide_notify_time", -1L);
            if (time != -1) {
                if (System.currentTimeMillis() >= time) {
                    Log.d("FindDeviceGuideService", "currentTimeMillis bigger than/equals last notify time");
                    // do notification here!
                    showNotification();
                    // reset the notify time
                    if (PrefUtils.contains(this, "brivator_find_device_guide_notify_count")) {
                        // A missing or -1 count falls back to 0, which schedules the next check
                        // one day out.
                        int storedCount = PrefUtils.getInt(this, "brivator_find_device_guide_notify_count", -1);
                        if (storedCount != -1) {
                            scheduleNextNotification(storedCount);
                        } else {
                            scheduleNextNotification(0);
                        }
                    } else {
                        scheduleNextNotification(0);
                    }
                }
            } else {
                scheduleNextNotification(0);
            }
        } else {
            scheduleNextNotification(0);
        }
    }

    /**
     * The old alarm is cancelled before the new time and count are saved and the new alarm is set,
     * so only one pending check exists. Example: called with 2, it saves now plus three days and
     * stores count 3.
     */
    private void scheduleNextNotification(int notifyCount) {
        long nextTime = computeNextNotifyTime(notifyCount);
        stopAlarm();
        PrefUtils.saveLong(this, "brivator_find_device_guide_notify_time", nextTime);
        PrefUtils.saveInt(this, "brivator_find_device_guide_notify_count", notifyCount + 1);
        startAlarm(nextTime);
    }

    /**
     * Maps the scheduling count to a delay: counts 0 and 1 wait one day, 2 waits three days, and 3
     * through 7 wait seven days. The products use int arithmetic; the largest, 168 * 3600 * 1000 =
     * 604,800,000, still fits in an int before it is added to the long time.
     */
    private long computeNextNotifyTime(int notifyCount) {
        long currentTimeInMillis = System.currentTimeMillis();
        if (notifyCount == 0) {
            return currentTimeInMillis + 24 * 3600 * 1000; // 1 day later
        } else if (notifyCount == 1) {
            return currentTimeInMillis + 24 * 3600 * 1000; // 1 day later
        } else if (notifyCount == 2) {
            return currentTimeInMillis + 72 * 3600 * 1000; // 3 day later
        } else if (notifyCount == 3) {
            return currentTimeInMillis + 168 * 3600 * 1000; // 7 day later
        } else if (notifyCount == 4) {
            return currentTimeInMillis + 168 * 3600 * 1000; // 7 day later
        } else if (notifyCount == 5) {
            return currentTimeInMillis + 168 * 3600 * 1000; // 7 day later
        } else if (notifyCount == 6) {
            return currentTimeInMillis + 168 * 3600 * 1000; // 7 day later
        } else if (notifyCount == 7) {
            return currentTimeInMillis + 168 * 3600 * 1000; // 7 day later
        } else {
            // Any other count yields -1 instead of a time.
            return -1; // invalid
        }
    }

    private void showNotification() {
        showGuideNotification(R.string.brivator_find_device_guide_noti_title, R.string.brivator_find_device_guide_noti_content);
    }

    /**
     * Builds a tap target that opens the guide activity and loads this package's application icon
     * as the large icon. It then passes the resolved title and text strings to postNotification.
     */
    private void showGuideNotification(int notificationTitleResId, int notificationTextResId) {
        Intent intent = new Intent(FindDeviceGuideService.this, FindDeviceGuideActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent,
        // whichever title it shows.
        PendingIntent pendingIntent = PendingIntent.getActivity(FindDeviceGuideService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon;
        PackageManager packageManager = getPackageManager();
        try {
            Drawable iconDrawable = packageManager.getApplicationIcon("com.miui.cloudservice");
            icon = ((BitmapDrawable) iconDrawable).getBitmap();
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e("FindDeviceGuideService", "get package icon exception", nnfe);
            // If the package lookup fails, the icon bundled in resources is decoded instead.
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }

        postNotification(this, icon, getResources().getString(notificationTitleResId), getResources().getString(notificationTextResId), pendingIntent);
    }

    private void postNotification(Context context, Bitmap largeIcon, String title, String text, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(0xffffffff);
        builder.setLargeIcon(largeIcon);

        builder.setContentText(text);
        builder.setContentTitle(title);

        // Tapping the notification opens the guide and dismisses the notification.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notification.defaults |= 0xffffffff;

        MiuiNotification miuiNotification = new MiuiNotification();
        miuiNotification.setCustomizedIcon(true);
        miuiNotification.applyTo(notification);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The fixed tag and id mean each new reminder replaces the previous one instead of
        // stacking.
        nm.notify("brivator_find_device_guide", 110, notification);
    }

    /**
     * Sets a one-shot RTC alarm, which does not wake the device. At the given wall-clock time it
     * delivers the check-time action back to this service.
     */
    private void startAlarm(long alarmMills) {
        Log.d("FindDeviceGuideService", "startAlarm alarmMills = " + alarmMills);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.miui.cloudservice.action.finddevice.CHECK_TIME_SHOW_NOTIFICATION");
        intent.setClass(this, FindDeviceGuideService.class);
        am.set(AlarmManager.RTC, alarmMills, PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Builds an intent with the same action, target class and request code as startAlarm. The
     * PendingIntent therefore matches, and cancel removes the pending alarm.
     */
    private void stopAlarm() {
        Log.d("FindDeviceGuideService", "stopAlarm");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.miui.cloudservice.action.finddevice.CHECK_TIME_SHOW_NOTIFICATION");
        intent.setClass(this, FindDeviceGuideService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
    }
}
