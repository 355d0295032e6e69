package com.miui.cloudservice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.util.PrefUtils;

import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class BrivaTorStatusServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the service with the intent and waits, answering the main looper, until done says so. */
    private void start(Intent intent, java.util.function.BooleanSupplier done) throws Exception {
        ServiceController<BrivaTorStatusService> controller = Robolectric.buildService(BrivaTorStatusService.class, intent);
        controller.create().startCommand(0, 1);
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

    @Test
    public void aMemberQueryKeepsTheVipName() throws Exception {
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Premium").put("level", "2").toString());

        start(new Intent("com.miui.cloud.action.BRIVATOR_MEMBER_STATUS_QUERY").putExtra("extra_user_id", "1001"),
                () -> PrefUtils.getString(app, "pref_member_level", null) != null);

        assertEquals("Premium", PrefUtils.getString(app, "pref_member_vipname", null));
        assertEquals("2", PrefUtils.getString(app, "pref_member_level", null));
    }
}
