/*
 * Tests the manual-sync activity. On opening, it requests a sync for each authority with auto-sync
 * enabled. Its operation button and title then follow master sync, network, storage quota and the
 * last sync result. Setup replaces ContentResolver's static content service with a proxy that
 * answers sync-status calls from the results map and forwards every other call to the installed
 * service. The original service is restored after each test. button() makes the activity re-read
 * its state before its label is checked.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.Intent;
import android.content.SyncStatusInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SyncAdapters;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;
    /** The last sync results the system's content service reports, by authority. */
    private final Map<String, SyncStatusInfo> results = new HashMap<>();
    private IContentService content;

    @Before
    public void signIn() {
        ContentService.install();
        content = ReflectionHelpers.getStaticField(ContentResolver.class, "sContentService");
        // Any method whose name starts with "getSyncStatus" gets the results entry keyed by its
        // second argument, cast to String. Every other method is invoked on the saved service
        // through reflection.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class}, (proxy, method, args) ->
                        method.getName().startsWith("getSyncStatus") ? results.get((String) args[1]) : method.invoke(content, args)));
        SyncAdapters.register(app, "notes", "com.android.calendar");
        account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setMasterSyncAutomatically(true);
        // Only notes is set to sync automatically; calendar is registered but stays off.
        ContentResolver.setSyncAutomatically(account, "notes", true);
        BrivaTorStorageHelper.refresh(app);
    }

    @After
    public void restoreContentService() {
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", content);
    }

    private String button(ActivityController<?> controller) {
        // Pausing and resuming makes the activity re-evaluate its conditions, and idling runs what
        // it posted before the label is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) controller.get().findViewById(R.id.operation_btn)).getText().toString();
    }

    @Test
    public void syncNowRequestsEachEnabledItemAndTheButtonFollowsTheConditions() throws Exception {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_MANUAL_SYNC").setPackage(app.getPackageName());
        assertEquals(BrivaTorManualSyncActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<BrivaTorManualSyncActivity> controller =
                Robolectric.buildActivity(BrivaTorManualSyncActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening requests exactly one sync for notes and none for calendar. The true argument
        // lets the shadow create an empty calendar status, so the count reads 0.
        assertEquals(1, ShadowContentResolver.getStatus(account, "notes").syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(account, "com.android.calendar", true).syncRequests);
        assertEquals("Pause", button(controller));

        ContentResolver.setMasterSyncAutomatically(false);
        // Turning master sync off changes the button to "Turn on", and clicking it turns master
        // sync back on.
        assertEquals("Turn on", button(controller));
        controller.get().findViewById(R.id.operation_btn).performClick();
        assertEquals(true, ContentResolver.getMasterSyncAutomatically());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network gives "Network settings"; the saved network is put back so the
        // later checks run online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Network settings", button(controller));
        shadowOf(connectivity).setActiveNetworkInfo(connected);

        // Used equals total (5L<<30 each) with warn "full". The refresh after setUserData lets the
        // helper see the new quota, and the button becomes "Get more space".
        AccountManager.get(app).setUserData(account, "extra_brivator_status_info_quota", new JSONObject()
                .put("total", 5L << 30).put("used", 5L << 30).put("warn", "full").toString());
        BrivaTorStorageHelper.refresh(app);
        assertEquals("Get more space", button(controller));
    }

    @Test
    public void afterASuccessfulSyncTheButtonManagesStorageOrAsksForSpace() throws Exception {
        ActivityController<BrivaTorManualSyncActivity> controller = Robolectric.buildActivity(BrivaTorManualSyncActivity.class,
                new Intent("com.xiaomi.action.BRIVATOR_MANUAL_SYNC").setPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", button(controller));

        // The requested sync ends well.
        ShadowContentResolver.getStatus(account, "notes").syncRequests = 0;
        SyncStatusInfo done = new SyncStatusInfo(1);
        done.lastSuccessTime = System.currentTimeMillis();
        results.put("notes", done);
        assertEquals("Manage storage", button(controller));
        assertEquals("Sync complete", ((TextView) controller.get().findViewById(R.id.manual_title_tv)).getText().toString());
        controller.get().findViewById(R.id.operation_btn).performClick();
        assertEquals(StorageManageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // 9L<<29 bytes is 4.5 GiB of the 5 GiB total, with warn "low_percent". The button offers
        // more space and opens WXEntryActivity with a "/vip" URL.
        AccountManager.get(app).setUserData(account, "extra_brivator_status_info_quota", new JSONObject()
                .put("total", 5L << 30).put("used", 9L << 29).put("warn", "low_percent").toString());
        BrivaTorStorageHelper.refresh(app);
        assertEquals("Get more space", button(controller));
        assertEquals("Cloud storage is almost full", ((TextView) controller.get().findViewById(R.id.manual_title_tv)).getText().toString());
        controller.get().findViewById(R.id.operation_btn).performClick();
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getStringExtra("com.miui.sdk.hybrid.extra.URL").contains("/vip"));

        // A sticky storage-low broadcast changes the label to "Free up space" even though the low
        // quota is unchanged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertEquals("Free up space", button(controller));
    }
}
