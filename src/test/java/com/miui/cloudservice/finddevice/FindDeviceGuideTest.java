/*
 * Covers the find-device guide: its notifications, its scheduled repeat and the screens that turn
 * find device on. FindDeviceGuideService posts the guide on a package-added intent or a show
 * request, and awaitGuideNotification polls for that post. FindDeviceGuideNotifier keeps its count
 * and last time in the FindDeviceGPN preferences and schedules job 31, which JobRunner runs on
 * demand. The guide activity asks for confirmation, then the password screen, and once that
 * returns it starts FindDeviceGuideResultActivity with a key_result code that picks the texts
 * shown.
 */
package com.miui.cloudservice.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.FindDeviceGuideActivity;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls every 20 ms for up to 10 seconds for the guide posted under tag
     * brivator_find_device_guide and id 110, returning null on timeout; it never idles the main
     * looper, so it only sees posts that do not wait on it.
     */
    private Notification awaitGuideNotification() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10000;
        Notification n = shadowOf(nm).getNotification("brivator_find_device_guide", 110);
        while (n == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            n = shadowOf(nm).getNotification("brivator_find_device_guide", 110);
        }
        return n;
    }

    @Test
    public void installedWeChatPostsTheGuideThatOpensTheGuideScreen() throws Exception {
        // A package-added notice for com.tencent.mm; the expected title is the variant whose
        // resource name ends in wx.
        Intent added = new Intent("com.miui.cloudservice.action.PACKAGE_ADDED")
                .putExtra("cloudservice_extra_packagename", "com.tencent.mm");
        Robolectric.buildService(FindDeviceGuideService.class, added).create().startCommand(0, 1);

        Notification n = awaitGuideNotification();
        assertNotNull(n);
        assertEquals(app.getString(R.string.brivator_find_device_guide_noti_title_by_app_change_wx),
                n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content PendingIntent is unwrapped to its saved intent to check which
        // screen a tap opens.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FindDeviceGuideActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void periodicGuideJobPostsTheGuideWhenItIsDueAndSchedulesTheNext() throws Exception {
        // The device is marked provisioned before the notifier runs.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        SharedPreferences state = app.getSharedPreferences("FindDeviceGPN", Context.MODE_PRIVATE);
        // One guide already shown just now; checkAndNotify with this state leaves job 31 pending,
        // and its minimum latency is kept for comparison.
        state.edit().putInt("ns_count", 1).putLong("ns_last_time", System.currentTimeMillis()).commit();
        FindDeviceGuideNotifier.checkAndNotify(app);
        long firstDelay = JobRunner.scheduler().getPendingJob(31).getMinLatencyMillis();
        // a day later
        state.edit().putLong("ns_last_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();

        // Runs job 31 directly with the last time pushed back 25 hours, making the guide due.
        JobRunner.run(31);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The periodic guide is posted under id 16, unlike the tagged id 110 used by the service.
        Notification guide = shadowOf(nm).getNotification(16);
        assertEquals(app.getString(R.string.brivator_find_device_guide_noti_title), guide.extras.getString(Notification.EXTRA_TITLE));
        // The count goes from 1 to 2 and the next job waits longer than the first, so the spacing
        // grows with each guide shown.
        assertEquals(2, state.getInt("ns_count", 0));
        assertTrue(JobRunner.scheduler().getPendingJob(31).getMinLatencyMillis() > firstDelay);
    }

    @Test
    public void noGuideWhileFindDeviceIsOn() throws Exception {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // An account plus find device opened is the state in which the show request must post
        // nothing.
        miui.cloud.finddevice.FindDeviceStatusManager.obtain(app).open();

        Robolectric.buildService(FindDeviceGuideService.class,
                new Intent("com.miui.cloudservice.action.finddevice.SHOW_NOTIFICATION")).create().startCommand(0, 1);
        // Nothing is expected, so there is no condition to poll; a fixed half-second wait gives
        // the service time to post before the absence is asserted.
        Thread.sleep(500);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification("brivator_find_device_guide", 110));
    }

    @Test
    public void guideTurnsFindDeviceOnAfterThePasswordAndShowsTheResult() throws Exception {
        // Adds the account, its authenticator and a contacts sync adapter of the same type before
        // the guide screen is built.
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("com.android.contacts", "com.xiaomi", true, true)});
        FindDeviceGuideActivity guide = Robolectric.buildActivity(FindDeviceGuideActivity.class).setup().get();

        // Proceed opens a confirmation dialog; its positive button, followed by an idle, leads to
        // the password screen.
        guide.proceedButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult password = shadowOf(guide).getNextStartedActivityForResult();
        // The password screen is started for result with request code 48.
        assertEquals(48, password.requestCode);
        // Reading it as the next started activity also consumes it, so the polling loop below can
        // only find the result screen.
        assertEquals(password.intent, shadowOf(guide).getNextStartedActivity());
        // Returning RESULT_OK stands in for a correct password; the guide then turns find device
        // on in the background.
        shadowOf(guide).receiveResult(password.intent, Activity.RESULT_OK, null);

        Intent result = null;
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, idling the main looper, for up to 10 seconds until the guide starts
        // its next activity.
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            result = shadowOf(guide).getNextStartedActivity();
        }
        assertTrue(FindDeviceStatusManagerProvider.isLastStatusOpen(app));
        assertEquals(FindDeviceGuideResultActivity.class.getName(), result.getComponent().getClassName());
        // Code 0 is success, which shows the opened text; the network failure test below uses code
        // 1.
        assertEquals(0, result.getIntExtra("key_result", -1));
        assertTrue(guide.isFinishing());

        FindDeviceGuideResultActivity shown = Robolectric.buildActivity(FindDeviceGuideResultActivity.class, result).setup().get();
        // The opened text is the opened-content string filled with the url string.
        assertEquals(app.getString(R.string.brivator_find_device_opened_content,
                        app.getString(R.string.brivator_find_device_opened_content_url)),
                ((TextView) shown.findViewById(R.id.tv_cloud_content)).getText().toString());
    }

    @Test
    public void networkFailureResultShowsTheFailure() {
        // key_result 1 gives the open-failure header and the network-failure detail.
        Intent failed = new Intent(app, FindDeviceGuideResultActivity.class).putExtra("key_result", 1);
        FindDeviceGuideResultActivity shown = Robolectric.buildActivity(FindDeviceGuideResultActivity.class, failed).setup().get();

        assertEquals(app.getString(R.string.brivator_find_device_open_fail),
                ((TextView) shown.findViewById(R.id.tv_cloud_header)).getText().toString());
        assertEquals(app.getString(R.string.brivator_find_device_guide_fail_sub_net),
                ((TextView) shown.findViewById(R.id.tv_cloud_content)).getText().toString());
    }
}
