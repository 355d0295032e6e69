/*
 * Checks how pass-through push messages are handled by their "type". A webview message posts a
 * notification and, when asked, caches its content until an expiry alarm clears it. A getBanners
 * message schedules job 111. An antimix message opens an alert whose positive button starts the
 * check activity. A message with no type, or one that is not JSON, has none of these effects.
 * Every message is sent with id "m1", and the main looper is idled after sending, so the effects
 * can be checked right away. webPush and webNotification are package-visible for reuse by the FCM
 * test.
 */
package com.miui.cloudservice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.ui.BrivaTorConfusionActivity;
import com.miui.cloudservice.ui.BrivaTorConfusionAlertActivity;
import com.miui.cloudservice.wxapi.WXEntryActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a pass-through message as the push service does. */
    private void push(String content) {
        MiPushMessage message = new MiPushMessage();
        // The fixed id is what later shows up in the notification's open intent and in the
        // cached-message-id preference.
        message.setMessageId("m1");
        message.setContent(content);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Unlike the helper in BrivaTorPushServiceTest, this one drains the main looper itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The content object is turned into a string before it is added, so "content" in the result
     * holds a JSON string, not a nested object: webPush(u, true, 3600) gives a webview message
     * whose content text contains "cache":true and "expireAfter":3600.
     */
    static String webPush(String url, boolean cache, int expireAfterSeconds) throws Exception {
        JSONObject content = new JSONObject().put("url", url).put("title", "Spring offer")
                .put("description", "Double storage this week").put("cache", cache).put("expireAfter", expireAfterSeconds);
        return new JSONObject().put("type", "webview").put("content", content.toString()).toString();
    }

    static Notification webNotification(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Looks up the notification by tag brivator_web_push and id 0; it returns null when none
        // was posted, which messageWithoutTypeIsDropped relies on.
        return shadowOf(nm).getNotification("brivator_web_push", 0);
    }

    @Test
    public void webPushPostsANotificationThatOpensItsPage() throws Exception {
        // cache true with a 3600 s expiry, so the content must still be in the preferences right
        // after the push.
        push(webPush("https://portal.example/offer", true, 3600));

        Notification notification = webNotification(app);
        assertEquals("Spring offer", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WXEntryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://portal.example/offer", open.getStringExtra("com.miui.sdk.hybrid.extra.URL"));
        assertEquals("m1", open.getStringExtra("extra_message_id"));
        // A push asking to be cached is kept until it expires.
        assertNotNull(app.getSharedPreferences("pref_cloud_service", 0).getString("pref_cached_mipush_web_content", null));
    }

    @Test
    public void cachedWebPushIsClearedWhenItsExpiryAlarmGoesOff() throws Exception {
        // An expiry of 0 s makes the clearing alarm due at once.
        push(webPush("https://portal.example/offer", true, 0));
        SharedPreferences prefs = app.getSharedPreferences("pref_cloud_service", 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The next scheduled alarm must be the one that fires AlarmReceiver; an earlier alarm
        // would make this fail.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The short sleep moves the wall clock and advanceBy moves the shadow system clock, so the
        // alarm's due time has passed on both before it is fired by hand.
        Thread.sleep(5);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The alarm manager shadow does not fire alarms itself, so the test sends the pending
        // intent directly.
        alarm.operation.send();
        // Clearing may finish after a main-thread round trip, so the test polls for up to 500
        // rounds until the key disappears.
        for (int i = 0; i < 500 && prefs.contains("pref_cached_mipush_web_content"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(prefs.getString("pref_cached_mipush_web_content", null));
        // The message id outlives the cached content.
        assertEquals("m1", prefs.getString("pref_cached_mipush_message_id", null));
    }

    @Test
    public void bannerPushSchedulesTheBannerFetch() {
        // A getBanners message needs no content field.
        push("{\"type\":\"getBanners\"}");

        assertNotNull(JobRunner.scheduler().getPendingJob(111));
    }

    @Test
    public void antimixPushOpensTheConfusionAlertThatLeadsToTheCheck() throws Exception {
        // The content is passed as a JSON string holding the user id, device id and model.
        JSONObject content = new JSONObject().put("userId", "1001").put("deviceId", "dev-9").put("model", "Phone 12");
        push(new JSONObject().put("type", "antimix").put("content", content.toString()).toString());

        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(BrivaTorConfusionAlertActivity.class.getName(), alert.getComponent().getClassName());
        // Only the device id is checked on the alert; the user id and model are checked on the
        // activity it leads to.
        assertEquals("dev-9", alert.getStringExtra("extra_confusion_device_id"));

        // setup() runs the alert activity through its lifecycle, which is when the dialog appears.
        BrivaTorConfusionAlertActivity activity = Robolectric.buildActivity(BrivaTorConfusionAlertActivity.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button must both start the check activity and finish the alert.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(BrivaTorConfusionActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1001", check.getStringExtra("extra_confusion_user_id"));
        assertEquals("Phone 12", check.getStringExtra("extra_confusion_model"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageWithoutTypeIsDropped() {
        push("{\"content\":\"x\"}");
        // An empty body, which is not JSON, must also be ignored without any effect.
        push("");

        assertNull(webNotification(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Between them, the three checks cover each effect the typed messages above produce.
        assertNull(JobRunner.scheduler().getPendingJob(111));
    }
}
