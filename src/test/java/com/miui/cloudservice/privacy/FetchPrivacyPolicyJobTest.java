/*
 * Checks that the weekly privacy policy job, once scheduled and run, fetches the policy the local
 * server holds. The job stores that policy locally, flagged as new, with its version and
 * translations.
 */
package com.miui.cloudservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.miui.cloudservice.JobRunner;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchPrivacyPolicyJobTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void weeklyJobStoresTheLatestPolicyAsNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed device id is written to secure settings before the job runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "2f1c0a9e77d1b0c4");
        server.store.put(null, "privacy/policy/xiaomicloud", new JSONObject().put("policyName", "xiaomicloud")
                .put("version", "3.1").put("translation", new JSONObject().put("en_US", "Privacy policy 3.1")).toString());

        FetchPrivacyPolicyJobService.scheduleJob(app);
        // Runs after scheduling, while the server is still up, so the job can fetch the policy
        // stored above.
        JobRunner.run(77);

        assertTrue(PrivacyPolicyStore.hasNewPolicy(app, PrivacyPolicyStore.PolicyType.CLOUD_SERVICE));
        PrivacyPolicy policy = PrivacyPolicyStore.loadPolicy(app, PrivacyPolicyStore.PolicyType.FIND_DEVICE);
        // The stored policy keeps the server's version string and its per-locale translation map.
        assertEquals("3.1", policy.version);
        assertEquals("Privacy policy 3.1", policy.translations.get("en_US"));
    }
}
