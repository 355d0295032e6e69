package com.miui.cloudservice.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.lorlarix.apptoolsdk.AppResult;
import com.lorlarix.apptoolsdk.AppTool;
import com.lorlarix.apptoolsdk.AppToolProviderService;
import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.keychain.ui.activity.E2EESettingActivity;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.ui.BrivaTorManualSyncActivity;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import localserver.CloudServer;

import miui.cloud.CloudSyncUtils;
import miui.cloud.content.MiSyncPolicyResolver;
import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SyncStateChangedHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The assistant binds the tool service and calls its tools by name with JSON arguments. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceToolServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private AppToolProviderService.ToolBinder tools;

    @Before
    public void bind() throws Exception {
        server = CloudServer.start();
        Intent intent = new Intent().setClassName(app, CloudServiceToolService.class.getName());
        tools = (AppToolProviderService.ToolBinder) Robolectric.buildService(CloudServiceToolService.class, intent)
                .create().get().onBind(intent);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppResult call(String tool, JSONObject args) {
        return tools.call(tool, args);
    }

    @Test
    public void storageUsageAndMembershipComeFromTheCloud() throws Exception {
        SignIn.as(server, "1001");
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30)
                .put("used", 3L << 29).put("warn", "none").toString());
        server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Gold").put("level", "SecondLevel").toString());
        UserInfoQueryLauncher.scheduleImmediateQueries(app);
        JobRunner.run(191);
        JobRunner.run(207);

        AppResult usage = call("cloud_storage_usage", new JSONObject());

        assertFalse(usage.isError());
        // 1.5 GB of 5 GB: 30 percent.
        assertEquals(app.getString(R.string.tool_cloud_storage_usage, "Gold", "30", "5.00 GB"), usage.getText());
        assertEquals("Member level 2 (Gold)", call("cloud_member_info", new JSONObject()).getText());
    }

    @Test
    public void syncSwitchGoesThroughTheSwitchProvider() throws Exception {
        Account account = SignIn.as(server, "1001");
        ContentResolver resolver = app.getContentResolver();
        // Messages sync on the SIM was turned off before.
        MiCloudSyncUtils.setAutoSyncForSim(resolver, 0, account, "sms", false);

        assertEquals("Turned on Messages sync",
                call("cloud_sync_switch", new JSONObject().put("authority", "sms").put("open", true)).getText());
        assertTrue(ContentResolver.getSyncAutomatically(account, "sms"));
        assertTrue(CloudSyncUtils.getSyncEnabledWithActivation(app, account, "sms", 0));
        assertEquals("CloudServiceToolService", SyncStateChangedHelper.getCurrentSyncSettingState(app).get("sms").source);

        // With end-to-end encryption opened on the cloud, a switch is turned on only in the settings.
        Settings.Secure.putInt(resolver, "e2ee_remote_open_status", 1);
        AppResult refused = call("cloud_sync_switch", new JSONObject().put("authority", "notes").put("open", true));
        assertTrue(refused.isError());
        assertEquals(app.getString(R.string.tool_sync_switch_unavailable), refused.getText());
        assertFalse(ContentResolver.getSyncAutomatically(account, "notes"));
    }

    @Test
    public void syncToolsSetTheStrategyAndReadTheLastSync() throws Exception {
        Account account = SignIn.as(server, "1001");

        assertEquals("Turned on idle sync", call("cloud_sync_idle", new JSONObject().put("open", true)).getText());
        assertEquals(MiSyncPolicyResolver.MI_SYNC_STRATEGY_MI_OPTIMIZED(), MiSyncPolicyResolver.getMiSyncStrategy(account));
        assertEquals("Turned off idle sync", call("cloud_sync_idle", new JSONObject().put("open", false)).getText());
        assertEquals(MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL(), MiSyncPolicyResolver.getMiSyncStrategy(account));

        assertEquals("Notes has never synced",
                call("cloud_sync_status", new JSONObject().put("authority", "notes")).getText());
        // An authority the tool has no name for is shown as given.
        assertEquals("com.example.sync has never synced",
                call("cloud_sync_status", new JSONObject().put("authority", "com.example.sync")).getText());
    }

    @Test
    public void pageToolsOpenTheirPagesInANewTask() throws Exception {
        SignIn.as(server, "1001");

        assertEquals("Sync started", call("cloud_sync_trigger", new JSONObject()).getText());
        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(BrivaTorManualSyncActivity.class.getName(),
                app.getPackageManager().resolveActivity(sync, 0).activityInfo.name);

        assertEquals("Opened the data protection settings", call("cloud_data_protection", new JSONObject()).getText());
        Intent e2ee = shadowOf(app).getNextStartedActivity();
        assertEquals(E2EESettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(e2ee, 0).activityInfo.name);
        assertTrue((e2ee.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(call("cloud_member_purchase", new JSONObject()).isError());
        Intent member = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(member, 0).activityInfo.name);
        assertEquals("https://cloud.example/vip", member.getStringExtra("com.miui.sdk.hybrid.extra.URL"));
    }

    @Test
    public void everyToolRefusesWithoutAnAccount() throws Exception {
        JSONObject args = new JSONObject().put("authority", "notes").put("open", true);
        for (AppTool tool : tools.getTools()) {
            AppResult result = call(tool.getName(), args);
            assertTrue(tool.getName(), result.isError());
            assertEquals(app.getString(R.string.tool_account_not_logged_in), result.getText());
        }
        assertEquals(8, tools.getTools().size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
