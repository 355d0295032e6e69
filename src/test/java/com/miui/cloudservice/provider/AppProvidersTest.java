package com.miui.cloudservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.keybox.KeyBoxMainActivity;
import com.miui.cloudservice.state.userinfo.ImmediatelyQueryMemberInfoJobService;
import com.miui.cloudservice.util.PermissionUtils;

import java.security.KeyPairGenerator;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AppProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private Account signIn() {
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(app)).addAccount(account);
        return account;
    }

    private static String single(Cursor cursor, String column) {
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void brivaTorProviderKeepsPausesSyncResultsAndPreferences() {
        Uri pause = Uri.parse("content://com.miui.brivator/sync_pause");
        ContentValues values = new ContentValues();
        values.put("authority", "notes");
        values.put("resume_time", 1234L);
        resolver.insert(pause, values);
        assertEquals("1234", single(resolver.query(pause, null, "authority=?", new String[]{"notes"}, null), "resume_time"));
        assertEquals(1, resolver.delete(pause, "authority=?", new String[]{"notes"}));

        Uri result = Uri.parse("content://com.miui.brivator/sync_result");
        ContentValues code = new ContentValues();
        code.put("authority", "sms");
        code.put("code", 7);
        resolver.insert(result, code);
        assertEquals("7", single(resolver.query(result, null, null, new String[]{"sms"}, null), "code"));
        assertEquals("-1", single(resolver.query(result, null, null, new String[]{"notes"}, null), "code"));

        Uri preference = Uri.parse("content://com.miui.brivator/preference");
        ContentValues pref = new ContentValues();
        pref.put("param_preference_key", "pref_auto_sync");
        pref.put("param_preference_value", "true");
        resolver.update(preference, pref, null, null);
        assertEquals("1", single(resolver.query(preference, null, null, new String[]{"pref_auto_sync", "false", "Boolean"}, null),
                "param_preference_value"));
    }

    @Test
    public void syncSwitchProviderTurnsSyncOnUnlessEncryptionWaitsForTheKey() {
        Uri uri = Uri.parse("content://com.miui.cloudservice.provider.SyncSwitchProvider");
        Bundle extras = new Bundle();
        extras.putString("authority", "notes");
        extras.putBoolean("open", true);
        assertEquals(-2, resolver.call(uri, "setSyncAutomatically", null, extras).getInt("result_code"));

        Account account = signIn();
        assertEquals(0, resolver.call(uri, "setSyncAutomatically", null, extras).getInt("result_code"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "notes"));

        Settings.Secure.putInt(resolver, "e2ee_remote_open_status", 1);
        extras.putString("authority", "sms");
        Bundle refused = resolver.call(uri, "setSyncAutomatically", null, extras);
        assertEquals(-3, refused.getInt("result_code"));
        Intent verify = refused.getParcelable("failed_pos_btn_intent");
        assertEquals(KeyBoxMainActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("sms", verify.getStringExtra("authority_open_sync_after_verify"));
        assertFalse(ContentResolver.getSyncAutomatically(account, "sms"));
        assertEquals(-3, resolver.call(uri, "isMiDriveOpenable", null, null).getInt("result_code"));
        assertEquals(-2, resolver.call(uri, "other", null, null).getInt("result_code"));
    }

    @Test
    public void settingsSearchListsTheCloudEntries() {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        Cursor cursor = resolver.query(Uri.parse("content://com.miui.cloudservice.provider.SettingsSearchProvider"), null, null, null, null);
        boolean recycleBin = false;
        while (cursor.moveToNext()) {
            if ("Recycle bin".equals(cursor.getString(cursor.getColumnIndexOrThrow("title")))) {
                recycleBin = true;
                assertEquals("com.miui.cloudservice.ui.SettingsSearchProxyActivity",
                        cursor.getString(cursor.getColumnIndexOrThrow("intentTargetClass")));
                assertEquals("proxied_type:recycle_bin source:settings_search", cursor.getString(cursor.getColumnIndexOrThrow("extras")));
            }
        }
        cursor.close();
        assertTrue(recycleBin);
    }

    @Test
    public void snackBarOffersTheFullStorageWarningUntilTapped() {
        Account account = signIn();
        Uri uri = Uri.parse("content://com.miui.cloudservice.provider.SettingsSnackBarProvider");
        Cursor none = resolver.query(uri, null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();

        AccountManager.get(app).setUserData(account, "extra_brivator_status_info_quota",
                "{\"total\":100,\"used\":100,\"warn\":\"full\"}");
        assertEquals("cloud_space_full", single(resolver.query(uri, null, null, null, null), "id"));
        assertEquals("Cloud storage is full", single(resolver.query(uri, null, null, null, null), "text"));

        Bundle id = new Bundle();
        id.putString("id", "cloud_space_full");
        resolver.call(uri, "click", null, id);
        Cursor after = resolver.query(uri, null, null, null, null);
        assertEquals(0, after.getCount());
        after.close();
    }

    @Test
    public void ctaStateFollowsTheSyncComplianceAgreement() {
        Uri uri = Uri.parse("content://com.miui.cloudservice.provider.CTAStateCheckProvider");
        assertFalse(resolver.call(uri, "getCTAState", null, null).getBoolean("cta_state"));
        PermissionUtils.setPermissionFlag(app, "key_user_agree_sync_compliance_permission", true);
        assertTrue(resolver.call(uri, "getCTAState", null, null).getBoolean("cta_state"));
    }

    @Test
    public void masterAppKeyProviderChecksTheCallerAndAnswersTheKeyState() throws Exception {
        Uri uri = Uri.parse("content://com.miui.cloudservice.provider.MasterAppKeyProvider");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        signIn();
        Bundle caller = new Bundle();
        caller.putString("packageName", "com.example.other");
        assertEquals(1000, resolver.call(uri, "getMasterKeyInstallStatus", null, caller).getInt("code"));

        caller.putString("packageName", app.getPackageName());
        Bundle status = resolver.call(uri, "getMasterKeyInstallStatus", null, caller);
        assertEquals(0, status.getInt("code"));
        assertFalse(status.getBoolean("isInstalled"));
        PermissionUtils.setPermissionFlag(app, "key_user_agree_finddevice_compliance_permission", true);
        assertTrue(resolver.call(uri, "getFindDeviceCtaPassedStatus", null, caller).getBoolean("ctaPassedStatus"));
        assertEquals(2000, resolver.call(uri, "unknown", null, caller).getInt("code"));

        // keys are asked for and made only under the caller's own appId
        caller.putString("appId", "com.example.other");
        caller.putString("nameSpace", "notes");
        caller.putString("RSA2048PubKeyBase64NoWrap", Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        caller.putInt("appKeyStartVersion", 0);
        assertEquals("appId not of the caller", resolver.call(uri, "getAppKey", null, caller).getString("message"));
        assertEquals("appId not of the caller", resolver.call(uri, "generateAndSaveAppKey", null, caller).getString("message"));
    }

    @Test
    public void galleryCredentialsAnswerOnlyTheGallery() {
        assertNull(resolver.call(Uri.parse("content://com.miui.cloudservice.provider.GalleryProxySecurityDeviceCredentialProvider"),
                "getSecurityDeviceId", null, new Bundle()));
    }

    @Test
    public void memberInfoAnswersTheMembershipLastFetchedForTheAccount() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            SignIn.as(server, "1001");
            server.store.put("1001", "status/vip", new JSONObject().put("vipName", "Ultra").put("level", "3").toString());
            ImmediatelyQueryMemberInfoJobService.scheduleImmediateQuery(app);
            JobRunner.run(207);
        } finally {
            server.stop();
        }
        assertEquals("3", single(resolver.query(Uri.parse("content://com.miui.cloudservice.memberinfo/getMemberLevel"),
                null, null, null, null), "memberLevel"));
    }
}
