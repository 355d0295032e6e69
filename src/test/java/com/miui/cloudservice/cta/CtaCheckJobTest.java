/*
 * Checks the CTA check job: for an authority that is syncing but whose app has not given consent,
 * it posts a notification, and tapping that notification opens the app's consent screen. The test
 * registers a notes sync adapter and provider and turns on sync for notes. It then mounts a
 * consent provider that refuses, registers the app's consent activity, and backdates the provision
 * time. It runs the job and then replays the notification's tap through NotificationProxyActivity.
 */
package com.miui.cloudservice.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.NotificationProxyActivity;
import com.miui.cloudservice.OtherAppProvider;
import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CtaCheckJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    /** The notes app's cloud-service provider: its CTA consent is not given. */
    public static class NotesCloudProvider extends OtherAppProvider {
        /**
         * Answers every method and argument the same way, with is_accept false, so notes is always
         * reported as lacking consent.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putBoolean("is_accept", false);
            return result;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void notifiesForASyncingAuthorityWithoutConsentAndTheTapOpensItsConsentScreen() throws Exception {
        Account account = SignIn.as(server, "1001");
        // The server's data status lists notes as true for user 1001.
        server.store.put("1001", "data/status", new JSONObject().put("notes", true).toString());
        // Registers a notes sync adapter for the com.xiaomi account type, marked user-visible and
        // able to upload.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("notes", "com.xiaomi", true, true)});
        // Adds a provider under package com.miui.notes and gives it the notes authority, so the
        // authority resolves to that package.
        ProviderInfo notes = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName("com.miui.notes", "NotesProvider"));
        notes.authority = "notes";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(notes);
        ContentResolver.setSyncAutomatically(account, "notes", true);
        // Mounts the refusing provider at the package name followed by ".cloudservices".
        Robolectric.setupContentProvider(NotesCloudProvider.class, "com.miui.notes.cloudservices");
        // Makes the ACTION_VIEW intent for the consent URI, limited to com.miui.notes, resolve to
        // CtaActivity in that package.
        Intent ctaScreen = new Intent(Intent.ACTION_VIEW, Uri.parse("brivator://com.miui.notes/cta")).setPackage("com.miui.notes");
        ResolveInfo notesCta = new ResolveInfo();
        notesCta.activityInfo = new ActivityInfo();
        notesCta.activityInfo.packageName = "com.miui.notes";
        notesCta.activityInfo.name = "CtaActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(ctaScreen, notesCta);
        // Set up two days ago.
        app.getSharedPreferences("pref_cta_provision", 0).edit()
                .putLong("provision_time", System.currentTimeMillis() - 2 * 86400000L).commit();

        // The job is scheduled first and then run by its id, 29.
        CTAStateCheckJobService.scheduleCtaCheck(app);
        JobRunner.run(29);

        // Looks up the notification posted under id 1001 on the CloudServiceChannelId channel.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertNotNull(shown);
        assertEquals("CloudServiceChannelId", shown.getChannelId());
        // Takes the intent wrapped in the notification's PendingIntent and creates
        // NotificationProxyActivity with it, as a tap would.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationProxyActivity.class, tap).create();
        // The activity that the proxy starts must be the consent screen, with the same data and
        // package as registered above.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("brivator://com.miui.notes/cta", opened.getDataString());
        assertEquals("com.miui.notes", opened.getPackage());
    }
}
