/*
 * Checks the storage banner content provider and the code around it under Robolectric. A card
 * offered to the shared banner manager singleton becomes the single row a banner query returns,
 * and the provider's show and click calls are recorded as events. The deeplink activity also
 * records a click and then finishes, and a sync broadcast runs one cloud sync. The manager is a
 * process-wide singleton, so each test first clears the offered card; otherwise a card left by an
 * earlier test could show up in a query.
 */
package com.miui.cloudservice.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import cloudsync.CloudSyncManager;

import googleone.BannerCard;
import googleone.GoogleOneBannerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleOneStorageBannerTest {
    private static final Uri BANNER = Uri.parse("content://com.miui.cloudservice.GoogleOneStorageBannerProvider/banner");
    /**
     * Column names expected when the query passes a null projection. Their order matters because
     * the first test reads the values by position.
     */
    private static final String[] BASE = {"id", "text", "priority", "style", "action", "extras"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void noCardOnOffer() {
        // Offering null clears the card. Without this the singleton would keep whatever card the
        // previous test left.
        GoogleOneBannerManager.INSTANCE.offerCard(null);
    }

    @Test
    public void settingsGetTheOfferedCardAsTheBannerRowAndReportItsShowAndClick() {
        // The fourth and fifth arguments come back as the summary and icon columns of the extended
        // projection in the next test. The base projection leaves them out.
        GoogleOneBannerManager.INSTANCE.offerCard(new BannerCard("card-7", "Storage almost full", 3, "Get 100 GB", "icon://storage"));

        // A null projection selects the six-column base layout.
        try (Cursor row = resolver.query(BANNER, null, null, null, null)) {
            assertArrayEquals(BASE, row.getColumnNames());
            assertTrue(row.moveToFirst());
            assertEquals("card-7", row.getString(0));
            assertEquals("Storage almost full", row.getString(1));
            assertEquals(3, row.getInt(2));
            // Style, action and extras do not come from the card's fields. The extras hold the
            // card id as a key=value string, the same key the deeplink intent carries.
            assertEquals("enter", row.getString(3));
            assertEquals("com.google.one.storage.DEEPLINK", row.getString(4));
            assertEquals("cardId=card-7", row.getString(5));
        }
        Bundle card = new Bundle();
        card.putString("id", "card-7");
        // Both calls locate the card by the id in the extras bundle. Each one is recorded as an
        // "id/EVENT" string.
        resolver.call(BANNER, "show", null, card);
        resolver.call(BANNER, "click", null, card);

        // containsAll rather than equality, because the singleton's event list keeps events from
        // earlier tests.
        assertTrue(GoogleOneBannerManager.INSTANCE.getEvents().containsAll(
                java.util.Arrays.asList("card-7/CARD_IMPRESSION", "card-7/CARD_CLICKED")));
    }

    @Test
    public void anyOtherProjectionGetsTheExtendedColumns() {
        GoogleOneBannerManager.INSTANCE.offerCard(new BannerCard("card-8", "Back up photos", 1, "Get 100 GB", "icon://photos"));

        // Any non-null projection, even one naming only two columns, gets all nine extended
        // columns rather than a subset.
        try (Cursor row = resolver.query(BANNER, new String[]{"id", "summary"}, null, null, null)) {
            assertEquals(9, row.getColumnCount());
            assertTrue(row.moveToFirst());
            assertEquals("Get 100 GB", row.getString(row.getColumnIndexOrThrow("summary")));
            assertEquals("icon://photos", row.getString(row.getColumnIndexOrThrow("icon")));
            // A column the card leaves without data comes back as an empty string, not null.
            assertEquals("", row.getString(row.getColumnIndexOrThrow("url")));
        }
    }

    @Test
    public void withoutAValidCardTheBannerIsEmpty() {
        try (Cursor none = resolver.query(BANNER, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
        // Empty text with a null summary and icon makes the card invalid. Like having no card at
        // all, it yields no row.
        GoogleOneBannerManager.INSTANCE.offerCard(new BannerCard("card-9", "", 1, null, null));
        try (Cursor invalid = resolver.query(BANNER, null, null, null, null)) {
            assertEquals(0, invalid.getCount());
        }
    }

    @Test
    public void deeplinkReportsTheCardClickAndCloses() {
        // Resolving the intent first proves the manifest routes the deeplink action to this
        // activity, not just that the class can be built.
        Intent deeplink = new Intent("com.google.one.storage.DEEPLINK").setPackage(app.getPackageName())
                .putExtra("cardId", "card-7");
        assertEquals(GoogleOneDeeplinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(deeplink, 0).activityInfo.name);

        GoogleOneDeeplinkActivity activity = Robolectric.buildActivity(GoogleOneDeeplinkActivity.class, deeplink).create().get();

        // The activity finishes during onCreate. Its event is named CLICK_CARD, which differs from
        // the provider's CARD_CLICKED.
        assertTrue(activity.isFinishing());
        assertTrue(GoogleOneBannerManager.INSTANCE.getEvents().contains("card-7/CLICK_CARD"));
    }

    @Test
    public void googleOneBroadcastRunsTheSync() throws Exception {
        // The sync counter is static and carries over from other tests, so the test reads it first
        // and then expects exactly one more.
        int before = CloudSyncManager.syncCount();

        app.sendBroadcast(new Intent("com.google.one.action.SYNC")
                .setComponent(new ComponentName(app, GoogleOneBroadcastReceiver.class)));
        // The receiver's work may finish off the main thread, so the loop alternately drains the
        // main looper and sleeps. It gives up after ten seconds, and the assertion below then
        // reports the timeout as a count mismatch.
        long deadline = System.currentTimeMillis() + 10000;
        while (CloudSyncManager.syncCount() == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(before + 1, CloudSyncManager.syncCount());
    }
}
