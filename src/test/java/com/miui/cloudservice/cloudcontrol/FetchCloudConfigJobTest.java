package com.miui.cloudservice.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
public class FetchCloudConfigJobTest {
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
    public void jobStoresTheServersCloudControlConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.store.put(null, "config", new JSONObject().put("notes", false)
                .put("quota_warning", new JSONObject().put("threshold", 40)).toString());

        FetchCloudConfigJobService.scheduleFetch(app);
        JobRunner.run(143);

        ConfigManager.CloudConfig config = ConfigManager.getInstance().loadConfig(app);
        assertFalse(config.isExpired());
        assertFalse(config.isAuthorityEnabled("notes"));
        assertTrue(config.isAuthorityEnabled("com.android.contacts"));
        assertEquals(40, config.getQuotaWarningConfig().threshold);
    }
}
