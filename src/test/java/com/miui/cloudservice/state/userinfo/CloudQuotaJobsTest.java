/*
 * Tests three user-info job services against a local CloudServer. The jobs are the periodic quota
 * query (159), the immediate quota and membership queries (191 and 207), and the periodic
 * sync-stats upload (223). Each test signs in as "1001", seeds server.store with JSON under the
 * user id and a path, schedules the job, runs it by id through JobRunner and then reads what the
 * app kept. The server is started before each test and stopped after it.
 */
package com.miui.cloudservice.state.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.MemberInfoProvider;

import localserver.CloudServer;

import miui.cloud.sync.MiCloudStatusInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CloudQuotaJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so stored replies from one test do not carry into the
        // next.
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void periodicQuotaJobStoresTheQuotaTheStorageScreenReads() throws Exception {
        SignIn.as(server, "1001");
        // 5L << 30 is 5 GiB. With used equal to total and warn "full", the app should judge the
        // space full.
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30)
                .put("used", 5L << 30).put("warn", "full").toString());

        PeriodicQueryCloudQuotaJobService.schedulePeriodicQuery(app);
        JobRunner.run(159);

        BrivaTorStorageHelper.refresh(app);
        MiCloudStatusInfo.QuotaInfo quota = BrivaTorStorageHelper.getQuotaInfo(app);
        assertEquals(5L << 30, quota.getUsed());
        assertTrue(BrivaTorStorageHelper.isSpaceFull(app));
        // reduce((first, last) -> last) keeps the latest status-changed broadcast; get() throws if
        // none was sent.
        Intent changed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED".equals(i.getAction()))
                .reduce((first, last) -> last).get();
        assertEquals("full", changed.getStringExtra("extra_brivator_status_info_warn"));
    }

    @Test
    public void immediateQueriesFetchQuotaAndMembership() throws Exception {
        android.accounts.Account account = SignIn.as(server, "1001");
        // Used is 1L << 30, which is 1 GiB, so this quota is not full.
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30)
                .put("used", 1L << 30).put("warn", "none").toString());
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Ultra").put("level", "3").toString());

        UserInfoQueryLauncher.scheduleImmediateQueries(app);
        // scheduleImmediateQueries leaves both jobs pending, one for the quota and one for
        // membership, and both are run.
        JobRunner.run(191);
        JobRunner.run(207);

        BrivaTorStorageHelper.refresh(app);
        assertEquals(1L << 30, BrivaTorStorageHelper.getQuotaInfo(app).getUsed());
        assertEquals("3", MemberInfoProvider.getMemberInfo(app, account).level);
    }

    @Test
    public void syncStatsJobReportsTheAccountsSyncSwitches() throws Exception {
        Account account = SignIn.as(server, "1001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "2f1c0a9e77d1b0c4");
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true)});
        // Gives the "notes" authority an installed provider so the upload treats it as a present
        // service.
        ProviderInfo notes = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.miui.notes", "NotesProvider"));
        notes.authority = "notes";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(notes);
        ContentResolver.setSyncAutomatically(account, "notes", true);

        PeriodicUploadSyncStatsJobService.schedulePeriodicUpload(app);
        JobRunner.run(223);

        // The job uploads to "status/report"; the service list is read back from what the server
        // stored.
        JSONArray services = new JSONObject(server.store.get("1001", "status/report"))
                .getJSONArray("lstBrivatorServiceStatus");
        assertEquals("notes", services.getJSONObject(0).getString("name"));
        assertTrue(services.getJSONObject(0).getBoolean("status"));
        // The default 0 is returned when nothing is saved, so a positive value shows the upload
        // time was recorded for "1001".
        assertTrue(MemberStatusPrefs.getLastUploadSyncStatsTime(app, "1001", 0) > 0);
    }
}
