/*
 * Runs the periodic banner job against a local CloudServer and checks that it stores the banner
 * served for the signed-in account and the device locale. The server is started before each test
 * and stopped after it. The test signs in, seeds the server store under banner/<locale>, schedules
 * the job and runs job 95 through JobRunner. It then loads the stored BannerInfo for the same user
 * id.
 */
package com.miui.cloudservice.sync.banner;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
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
    public void dailyJobStoresTheBannerOfTheAccountAndLocale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as(server, "1001");
        // The store key uses the locale's toString form, for example en_US, so the job has to ask
        // for that same string.
        String locale = app.getResources().getConfiguration().locale.toString();
        JSONObject banner = new JSONObject().put("id", "b1").put("clickType", "Web")
                .put("clickContent", "https://portal.example/vip")
                .put("pictures", new JSONObject().put("picUrlWide", "https://cdn.example/b1.png"));
        server.store.put("1001", "banner/" + locale, new JSONObject().put("expiredInterval", 86400000L)
                .put("banners", new JSONArray().put(banner)).toString());

        // Scheduling comes first so that job 95 is pending when JobRunner runs it.
        BannerJobService.schedulePeriodicJob(app);
        JobRunner.run(95);

        // The stored banner must keep both the wide picture URL and the click target from the
        // served JSON.
        BannerInfo stored = BannerStorage.loadBannerInfo(app, "1001");
        assertEquals(1, stored.getBanners().size());
        assertEquals("https://cdn.example/b1.png", stored.getBanners().get(0).getPicUrlWide());
        assertEquals("https://portal.example/vip", stored.getBanners().get(0).getClickContent());
    }
}
