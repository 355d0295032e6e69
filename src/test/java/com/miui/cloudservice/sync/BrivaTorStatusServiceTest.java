package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncAdapters;
import com.miui.cloudservice.util.PrefUtils;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorStatusServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;

    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // as in a new process: no warning kept from another test's app
        ReflectionHelpers.setStaticField(Class.forName("com.miui.cloudservice.notification.QuotaWarningNotification$Factory"), "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.miui.cloudservice.notification.BrivaTorQuotaWarningNotification$Creator"), "mBrivaTorNotification", null);
        // noon on the device: quota warnings are held back between 01:00 and 07:00
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
        ContentService.install();
        SyncAdapters.registerHosted(app);
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        server.stop();
    }

    private ServiceController<BrivaTorStatusService> controller;
    private int startId;

    /**
     * Starts the service as startService does: the intent resolved through the manifest, one running
     * instance for all starts. Then waits, answering the main looper, until done says so.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, java.util.function.BooleanSupplier done) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0);
        assertNotNull(intent.getAction(), resolved);
        if (controller == null) {
            controller = Robolectric.buildService((Class<BrivaTorStatusService>) Class.forName(resolved.serviceInfo.name), intent).create();
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        await(done);
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aStatusQueryStoresTheQuotaAndWarnsWhenTheCloudIsFull() throws Exception {
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30).put("used", 5L << 30)
                .put("warn", "full").toString());
        AccountManager am = AccountManager.get(app);

        start(new Intent("com.miui.cloud.action.BRIVATOR_STATUS_INFO_QUERY").putExtra("extra_user_id", "1001")
                .putExtra("extra_force_query", true),
                () -> am.getUserData(account, "extra_brivator_status_info_quota") != null
                        && shadowOf(app).getBroadcastIntents().stream()
                                .anyMatch(i -> "com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(i.getAction())));

        assertTrue(am.getUserData(account, "extra_brivator_status_info_quota").contains("full"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent changed = broadcasts.stream().filter(i -> "com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(i.getAction()))
                .findFirst().get();
        assertEquals("full", changed.getStringExtra("extra_brivator_status_info_warn"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /** The renewal notice's title and text, or null while none shows. */
    private String[] renewalNotice() {
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2005);
        return shown == null ? null : new String[] {shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()};
    }

    @Test
    public void thePlansLastDaysBringTheRenewalNoticeThatFitsThem() throws Exception {
        long day = 86400000L;
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "6").toString());
        server.store.put("1001", "status/autorenew", "true");
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30).put("used", 0).put("warn", "none")
                .put("yearlyPackageExpireTime", System.currentTimeMillis() + 5 * day).toString());
        Intent query = new Intent("com.miui.cloud.action.BRIVATOR_STATUS_INFO_QUERY").putExtra("extra_user_id", "1001")
                .putExtra("extra_force_query", true);

        start(query, () -> renewalNotice() != null);
        assertEquals(app.getString(R.string.brivator_storage_expires_soon_title), renewalNotice()[0]);
        assertEquals(app.getString(R.string.brivator_storage_expires_auto_renewal_sum), renewalNotice()[1]);

        // three days on, with auto-renewal turned off
        PrefUtils.saveLong(app, "pref_last_renewal_notification_time", System.currentTimeMillis() - 3 * day);
        server.store.put("1001", "status/autorenew", "false");
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30).put("used", 0).put("warn", "none")
                .put("yearlyPackageExpireTime", System.currentTimeMillis() + 2 * day).toString());
        String verySoon = app.getString(R.string.brivator_storage_expires_very_soon_title);
        start(query, () -> verySoon.equals(renewalNotice()[0]));
        assertEquals(verySoon, renewalNotice()[0]);
        assertEquals(app.getString(R.string.brivator_storage_expires_manually_renewal_sum), renewalNotice()[1]);
    }

    /** The member's level and name as the member-info provider answers other apps. */
    private String[] memberInfo() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.miui.cloudservice.memberinfo/getMemberInfo"),
                null, null, null, null)) {
            c.moveToFirst();
            return new String[] {c.getString(0), c.getString(1)};
        }
    }

    @Test
    public void aMemberQueryIsWhatTheMemberInfoProviderAnswers() throws Exception {
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "6").toString());

        start(new Intent("com.miui.cloud.action.BRIVATOR_MEMBER_STATUS_QUERY").putExtra("extra_user_id", "1001"),
                () -> "6".equals(memberInfo()[0]));

        assertEquals("6", memberInfo()[0]);
        assertEquals("Premium", memberInfo()[1]);
    }

    @Test
    public void theDailyAlarmQueriesAgainUntilTheAccountIsRemoved() throws Exception {
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "2").toString());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // back online: the first query of the day, with the device's sync report, and the next alarm a day on
        long before = System.currentTimeMillis();
        start(new Intent("com.miui.cloud.action.BRIVATOR_STATUS_CONNECTIVITY_CHANGED"),
                () -> "2".equals(memberInfo()[0])
                        && server.store.get("1001", "status/report") != null);
        assertEquals("2", memberInfo()[0]);
        assertTrue(server.store.get("1001", "status/report").contains("com.android.contacts"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 86400000L);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.miui.cloud.action.BRIVATOR_STATUS_ALARM_REMINDER", reminder.getAction());

        // the alarm fires a day later: the member's new level is fetched
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "3").toString());
        start(reminder, () -> "3".equals(memberInfo()[0]));
        assertEquals("3", memberInfo()[0]);

        // signed out: no more alarm
        start(new Intent("com.miui.cloud.action.BRIVATOR_STATUS_ACCOUNT_CHANGED").putExtra("extra_update_type", 1),
                () -> alarms.getScheduledAlarms().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // another user signs in: the first one's membership is dropped and the new one's fetched
        AccountManager.get(app).removeAccountExplicitly(account);
        SignIn.as(server, "1002");
        server.store.put("1002", "status/vip", new JSONObject().put("vipName", "Basic").toString());
        start(new Intent("com.miui.cloud.action.BRIVATOR_STATUS_ACCOUNT_CHANGED").putExtra("extra_update_type", 2),
                () -> "Basic".equals(memberInfo()[1]));
        assertEquals("Basic", memberInfo()[1]);
        assertEquals("None", memberInfo()[0]);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
