/*
 * Checks that ReportAppSyncSwitchStatusJobService reports each cloud authority's auto-sync switch
 * for the signed-in account to the server. A local server runs for each test. The test registers
 * two adapters and installs a provider for each authority. It turns one switch on and one off,
 * then schedules and runs job 1 through JobRunner. Finally it reads the uploaded JSON and compares
 * the name-to-status pairs.
 */
package com.miui.cloudservice.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;

import java.util.HashMap;
import java.util.Map;

import localserver.CloudServer;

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
public class ReportAppSyncSwitchStatusJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void installCloudAuthority(String authority) {
        // Creates provider info for a component in a made-up package named after the authority.
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.example." + authority, "Provider"));
        provider.authority = authority;
        // The authority is set, then the info is stored again so lookups by authority find it.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
    }

    @Test
    public void jobReportsTheAccountsSyncSwitchesToTheServer() throws Exception {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true),
                new SyncAdapterType("records", "com.xiaomi", true, true)});
        installCloudAuthority("notes");
        installCloudAuthority("records");
        Account account = SignIn.as(server, "1001");
        ContentResolver.setSyncAutomatically(account, "notes", true);
        // Set off explicitly, so the report must list a disabled authority as false rather than
        // leave it out.
        ContentResolver.setSyncAutomatically(account, "records", false);

        // A job with no constraints; JobRunner.run(1) below executes it directly.
        JobRunner.scheduler().schedule(new JobInfo.Builder(1,
                new ComponentName(app, ReportAppSyncSwitchStatusJobService.class)).build());

        // The job must finish without asking to be rescheduled.
        assertFalse(JobRunner.run(1).getIsRescheduleNeeded());
        // The report is stored under a key with no user and the user id in the path.
        JSONArray services = new JSONObject(server.store.get(null, "status/report/1001"))
                .getJSONArray("lstBrivatorServiceStatus");
        Map<String, Boolean> switches = new HashMap<>();
        for (int i = 0; i < services.length(); i++) {
            switches.put(services.getJSONObject(i).getString("name"), services.getJSONObject(i).getBoolean("status"));
        }
        // Map equality also fails on any extra authority in the report.
        assertEquals(Map.of("notes", true, "records", false), switches);
    }
}
