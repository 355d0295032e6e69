/*
 * Exercises the sign-in, post-sign-in and sign-out page providers, each reached through call() on
 * a background thread with the KeysDevice rule's signed-in account and local server. Sign-in
 * records in secure settings whether a master key exists. Post-sign-in returns a sync settings
 * page for accounts with low storage or a membership. Sign-out lists a wipe-data confirmation page
 * only once the sync agreement is set and an authority syncs automatically.
 */
package com.miui.cloudservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cloudservice.ui.BrivaTorWipeDataConfirmActivity;
import com.miui.cloudservice.ui.SyncDataSettingsActivity;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.velvator.KeysDevice;

import core.MasterKeyManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The pages the account app asks for around sign-in and sign-out, through ContentResolver.call. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesProvidersTest {
    @Rule
    public final KeysDevice device = new KeysDevice();
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = device.app.getContentResolver();
    }

    /**
     * Android hands a ContentResolver.call to the provider's call(authority, method, arg, extras),
     * which these providers implement; Robolectric's resolver calls the three-argument form, so
     * the test dispatches as the platform does.
     */
    private Bundle call(String provider, String method, Bundle extras) throws Exception {
        // Each authority is "com.miui.cloudservice.provider." followed by the provider's name, for
        // example LoginPageProvider.
        Uri uri = Uri.parse("content://com.miui.cloudservice.provider." + provider);
        // Passes null as arg and returns the provider's Bundle, computed on a background thread
        // through KeysDevice.background.
        return KeysDevice.background(() -> ShadowContentResolver.getProvider(uri).call(uri.getAuthority(), method, null, extras));
    }

    @Test
    public void signInCachesWhetherEndToEndEncryptionIsOn() throws Exception {
        // Without a master key there are no pre-pages and 0 is stored. The -1 default separates
        // that case from an unset value.
        assertNull(call("LoginPageProvider", "getLoginPrePages", null));
        assertEquals(0, Settings.Secure.getInt(resolver, "e2ee_remote_open_status", -1));

        KeysDevice.background(() -> {
            new MasterKeyManager(device.app).createMasterKey("1234");
            return null;
        });
        call("LoginPageProvider", "getLoginPrePages", null);
        // Once a master key exists, the same call stores 1 and overwrites the earlier 0.
        assertEquals(1, Settings.Secure.getInt(resolver, "e2ee_remote_open_status", -1));
    }

    @Test
    public void afterSignInMembersAndAccountsWithAPlanGetTheSyncSettingsPage() throws Exception {
        // a plain account without a storage plan: no page
        assertNull(call("AccountLoginPostStartPagesInfoProvider", "getLoginPostPages", new Bundle()));

        // Using 90 of 100 with a low_percent warning qualifies the account for the page.
        device.server.store.put(device.user, "status/quota", "{\"total\":100,\"used\":90,\"warn\":\"low_percent\"}");
        Bundle extras = new Bundle();
        extras.putParcelable("originPageIntent", new Intent().putExtra("source", "account"));
        ArrayList<Intent> pages = call("AccountLoginPostStartPagesInfoProvider", "getLoginPostPages", extras)
                .getParcelableArrayList("loginPostPageIntents");
        assertEquals(1, pages.size());
        assertEquals("com.xiaomi.action.BRIVATOR_SYNC_DATA_SETTINGS", pages.get(0).getAction());
        assertEquals(device.app.getPackageName(), pages.get(0).getPackage());
        // The source extra from originPageIntent is carried over to the returned page intent.
        assertEquals("account", pages.get(0).getStringExtra("source"));
        assertEquals(SyncDataSettingsActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(pages.get(0), 0).activityInfo.name);

        // Storage is no longer low, but a Premium membership still yields one page.
        device.server.store.put(device.user, "status/quota", "{\"total\":100,\"used\":1,\"warn\":\"none\"}");
        device.server.store.put(device.user, "status/vip", "{\"vipName\":\"Premium\",\"level\":\"1\"}");
        assertEquals(1, call("AccountLoginPostStartPagesInfoProvider", "getLoginPostPages", new Bundle())
                .getParcelableArrayList("loginPostPageIntents").size());
    }

    @Test
    public void signOutAsksAboutTheSyncedDataOnlyWhileSomethingSyncs() throws Exception {
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {new SyncAdapterType("notes", "com.xiaomi", true, true)});
        // With nothing syncing, the list is present but empty, not null.
        ArrayList<Intent> none = call("LogoutPageProvider", "getLogoutPrePages", null).getParcelableArrayList("logoutPrePageIntents");
        assertTrue(none.isEmpty());

        // Both the sync agreement flag and an enabled notes sync are set before a page appears.
        PermissionUtils.setPermissionFlag(device.app, "key_user_agree_sync_compliance_permission", true);
        ContentResolver.setSyncAutomatically(device.account, "notes", true);
        ArrayList<Intent> pages = call("LogoutPageProvider", "getLogoutPrePages", null).getParcelableArrayList("logoutPrePageIntents");
        assertEquals(1, pages.size());
        assertEquals("com.xiaomi.action.BRIVATOR_WIPE_DATA_CONFIRM", pages.get(0).getAction());
        // The wipe-data page is explicit and names its activity class directly.
        assertEquals(BrivaTorWipeDataConfirmActivity.class.getName(), pages.get(0).getComponent().getClassName());
    }
}
