/*
 * Tests what the launcher activity shows in three states: no account, signed in with quota and
 * synced items, and signed in with the privacy grant revoked. Setup installs the content service,
 * starts a local CloudServer and refreshes the storage helper. It registers sync adapters for
 * "notes" and "com.android.calendar", turns master sync on and reports one active modem. launch
 * checks the manifest's launcher entry before building the activity. draw reuses
 * StorageScreensTest's layout helper with pre-draw passes until the rows exist.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.SyncAdapters;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.BrivaTorStorageHelper;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        ContentService.install();
        server = CloudServer.start();
        BrivaTorStorageHelper.refresh(app);
        SyncAdapters.register(app, "notes", "com.android.calendar");
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test starts its own server.
        server.stop();
    }

    /**
     * Resolving the MAIN/LAUNCHER intent through the package manager also checks that the launcher
     * entry points at BrivaTorMainActivity.
     */
    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(BrivaTorMainActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(BrivaTorMainActivity.class, main).setup().get();
    }

    /** Lays out and pre-draws the window until the page has built its rows. */
    private static void draw(Activity activity) {
        // Three rounds of layout, pre-draw and idling let work posted by one round finish in the
        // next. The final layout measures the views after the last idle.
        for (int i = 0; i < 3; i++) {
            StorageScreensTest.layout(activity);
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            shadowOf(Looper.getMainLooper()).idle();
        }
        StorageScreensTest.layout(activity);
    }

    @Test
    public void withoutAnAccountTheLauncherShowsTheSignInEntrance() {
        Activity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        Button enable = activity.findViewById(R.id.btn_enable);
        // Without an account, the page shows the enable button and an entrance list whose first
        // row is titled "Sync your data".
        assertEquals("Turn on cloud services", enable.getText().toString());
        assertEquals("Sync your data", ((TextView) ((ListView) activity.findViewById(R.id.entrance_list))
                .getAdapter().getView(0, null, null).findViewById(R.id.entrance_title)).getText().toString());
    }

    @Test
    public void withAnAccountTheLauncherShowsStorageAndSyncItemsWhoseSwitchesChangeSync() throws Exception {
        Account account = SignIn.as(server, "1001");
        // The quota has 5L<<30 bytes (5 GiB) in total and 1L<<30 bytes (1 GiB) used, which the
        // card must show as "1.0 GB" and "5 GB".
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30).put("used", 1L << 30)
                .put("warn", "none").toString());
        ContentResolver.setSyncAutomatically(account, "notes", true);
        ContentResolver.setSyncAutomatically(account, "com.android.calendar", true);

        Activity activity = launch();
        // Waits for the quota query to finish before drawing, so the storage card is filled in.
        StorageScreensTest.awaitQuotaQuery();
        draw(activity);

        String card = ((TextView) activity.findViewById(R.id.tv_cloud_storage_info)).getText().toString();
        assertTrue(card, card.contains("1.0 GB") && card.contains("5 GB"));
        BrivaTorMainFragment fragment = (BrivaTorMainFragment) ((BrivaTorMainActivity) activity)
                .getSupportFragmentManager().getFragments().get(0);
        // A signed-in main fragment includes the recycle-bin row.
        assertTrue(fragment.findPreference("pref_recycle_bin") != null);

        // The notes row has its own settings page, which a tap opens.
        BrivaTorSettingPreference notes = fragment.findPreference("notes");
        assertTrue(notes.isChecked());
        notes.performClick();
        // The tap opens the notes sync-settings action and leaves its sync on.
        assertEquals("notes.SYNC_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ContentResolver.getSyncAutomatically(account, "notes"));

        // The calendar row is a switch: off, then on once its permissions are granted.
        BrivaTorSettingPreference calendar = fragment.findPreference("com.android.calendar");
        // The first tap turns sync off. The second, without calendar permissions, only requests
        // READ_CALENDAR and leaves sync off. The third, after the grant, turns it on.
        calendar.performClick();
        assertFalse(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        assertFalse(calendar.isChecked());
        calendar.performClick();
        assertEquals("android.permission.READ_CALENDAR", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        calendar.performClick();
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        assertTrue(calendar.isChecked());
    }

    @Test
    public void afterThePrivacyGrantIsTakenBackTheLauncherShowsThePrivacyDeniedPage() {
        SignIn.as(server, "1001");
        // The grant is revoked after sign-in, so the launcher must show PrivacyDeniedFragment with
        // its "authorized" view visible.
        PrivacyHelper.setPrivacyGranted(app, false);
        Activity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((BrivaTorMainActivity) activity).getSupportFragmentManager().getFragments().get(0)
                instanceof PrivacyDeniedFragment);
        assertTrue(activity.findViewById(R.id.authorized).isShown());
    }
}
