/*
 * Tests the storage screens against a local server whose quota for account 1001 is 2 GiB used of 5
 * GiB, split into a backup item and a drive item. signIn signs in, refreshes the storage helper
 * and stores that quota. awaitQuotaQuery lets a page's quota query complete, and layout sizes a
 * window. The tests cover the storage manage page's card, categories and upgrade link, and the
 * user space page's legend and upgrade button. They also follow the main page's manage row to the
 * storage page, whose backup row shows a dialog without the backup app and opens the app once it
 * is installed.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.state.userinfo.CloudQuotaQueryTask;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import localserver.CloudServer;

import miuix.preference.TextPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void signIn() throws Exception {
        server = CloudServer.start();
        SignIn.as(server, "1001");
        BrivaTorStorageHelper.refresh(app);
        // 3L << 29 is 1.5 GiB (1610612736 bytes) and 1L << 29 is 0.5 GiB. Below, 5L << 30 is 5 GiB
        // and 2L << 30 is 2 GiB, so the two items add up to the used amount.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("name", "AppList").put("localizedName", "Backup").put("used", 3L << 29))
                .put(new JSONObject().put("name", "Drive").put("localizedName", "Drive").put("used", 1L << 29));
        server.store.put("1001", "status/quota", new JSONObject().put("total", 5L << 30).put("used", 2L << 30)
                .put("warn", "none").put("items", items).toString());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the page's quota query and delivers its status broadcast. */
    static void awaitQuotaQuery() throws Exception {
        // The empty task is submitted after the page's query, so get() returns only once the
        // executor has reached it. Idling the main looper then runs what the query posted.
        CloudQuotaQueryTask.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out as a 1080x2340 screen, so lists bind their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Both sizes use EXACTLY, so the decor view takes the full 1080 by 2340. The layout call
        // must follow measure.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
    }

    @Test
    public void storageManagePageShowsTheServersQuotaAndItsCategories() throws Exception {
        StorageManageActivity activity = Robolectric.buildActivity(StorageManageActivity.class).setup().get();
        awaitQuotaQuery();
        layout(activity);

        String card = ((TextView) activity.findViewById(R.id.tv_cloud_storage_info)).getText().toString();
        // Used 2L << 30 must appear as 2.0 GB and total 5L << 30 as 5 GB. The card text is the
        // failure message.
        assertTrue(card, card.contains("2.0 GB") && card.contains("5 GB"));
        StorageManageFragment fragment = (StorageManageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("StorageManageFragment");
        PreferenceCategory detail = fragment.findPreference("pref_storage_detail");
        // Two server items give two rows. The first row's title is Cloud backup, not the server's
        // localizedName Backup.
        assertEquals(2, detail.getPreferenceCount());
        TextPreference backup = (TextPreference) detail.getPreference(0);
        assertEquals("Cloud backup", backup.getTitle().toString());
        // 3L << 29 is shown as 1.5 GB. Characters outside printable ASCII 0x20 to 0x7e are
        // stripped before comparing, so invisible marks in the formatted size don't matter.
        assertEquals("1.5 GB", backup.getText().toString().replaceAll("[^\\x20-\\x7e]", ""));

        // The upgrade row opens WXEntryActivity with a hybrid URL containing /vip.
        fragment.findPreference("pref_storage_upgrade").performClick();
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getStringExtra("com.miui.sdk.hybrid.extra.URL").contains("/vip"));
    }

    @Test
    public void userSpacePageShowsTheQuotaWithItsUpgradeButton() throws Exception {
        Activity activity = Robolectric.buildActivity(BrivaTorStorageActivity.class).setup().get();
        // No layout call is needed here; the legend and button are read straight from the view
        // tree.
        awaitQuotaQuery();

        TextView legend = activity.findViewById(R.id.tv_item_name_with_dot);
        assertTrue(legend.getText().toString(), legend.getText().toString().contains("Cloud backup"));
        TextView upgrade = activity.findViewById(R.id.tv_upgrade_storage);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // The user space page's upgrade button also opens a hybrid URL containing /vip.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("com.miui.sdk.hybrid.extra.URL").contains("/vip"));
    }

    @Test
    public void mainPagesManageButtonOpensTheStoragePageWhoseRowsOpenTheirApps() throws Exception {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        BrivaTorMainActivity main = Robolectric.buildActivity(BrivaTorMainActivity.class).setup().get();
        // The home fragment is taken as the first fragment in the manager.
        BrivaTorMainFragment home = (BrivaTorMainFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.findPreference("pref_manage_space").performClick();
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(StorageManageActivity.class.getName(), manage.getComponent().getClassName());

        StorageManageActivity activity = Robolectric.buildActivity(StorageManageActivity.class, manage).setup().get();
        awaitQuotaQuery();
        // Clears earlier started activities, so the null check below sees only what the row click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        StorageManageFragment fragment = (StorageManageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("StorageManageFragment");
        // Without the backup app the backup row explains where its space is managed.
        fragment.findPreference("AppList").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.brivator_space_applist_detail),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Null confirms that the dialog path starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering an activity in com.miui.cloudbackup with a filter for the MANAGE_SPACE
        // action makes the same row open that app instead, with action and package set on the
        // intent.
        String manageSpace = "com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE";
        ComponentName backup = new ComponentName("com.miui.cloudbackup", "ManageSpace");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(backup);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(backup, new IntentFilter(manageSpace));
        fragment.findPreference("AppList").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(manageSpace, opened.getAction());
        assertEquals("com.miui.cloudbackup", opened.getPackage());
    }
}
