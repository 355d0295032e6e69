package com.miui.cloudservice.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorNotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Posts a banner with the given title and click action; the banner then showing. */
    private Notification showBanner(String title, String clickAction) {
        Bundle data = new Bundle();
        data.putString("extra_content_title", title);
        data.putString("extra_click_action", clickAction);
        BrivaTorNotificationHelper.showNotification(app, "BrivaTorBannerNotification", data);
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void aLaterBannerShowsItsOwnTitleAndOpensItsOwnTarget() {
        showBanner("Spring offer", "open_offer");
        Notification second = showBanner("Storage almost full", "open_storage");
        assertEquals("Storage almost full", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("open_storage", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("extra_banner_click_action"));
    }
}
