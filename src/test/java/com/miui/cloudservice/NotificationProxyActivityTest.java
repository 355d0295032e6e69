/*
 * Checks that NotificationProxyActivity turns each notification's proxy_action into the right
 * page. The quota action opens WXEntryActivity with an enter source built from the warn type. The
 * gallery sync failure opens a web URL that carries the source and the unsynced count. The
 * space-full action starts the intent passed in enter_h5_vip_intent.
 */
package com.miui.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.cloudservice.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationProxyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creating the proxy activity is enough for it to start its target; the started intent is read
     * from the application's shadow.
     */
    private Intent tap(Intent proxy) {
        Robolectric.buildActivity(NotificationProxyActivity.class, proxy).create();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachNotificationTapOpensItsPage() {
        Intent quota = new Intent(app, NotificationProxyActivity.class).putExtra("proxy_action", "quota_noti_on_click")
                .putExtra("extra_warn_type", "full").putExtra("extra_is_show_noti_without_button", false);
        Intent membership = tap(quota);
        assertEquals(WXEntryActivity.class.getName(), membership.getComponent().getClassName());
        // The warn type "full" gets the prefix ntfy_ to make the enter source.
        assertEquals("ntfy_full", membership.getStringExtra("key_added_enter_source"));

        Intent galleryFail = new Intent(app, NotificationProxyActivity.class)
                .putExtra("proxy_action", "gallery_auto_sync_fail_noti_on_click").putExtra("extra_unsynced_count", 12);
        String url = tap(galleryFail).getStringExtra("com.miui.sdk.hybrid.extra.URL");
        // The URL is passed as the message, so a failing check shows it.
        assertTrue(url, url.contains("source=ntfy_gallery_autosync_fail") && url.contains("unsynced_count=12"));

        Intent vip = new Intent(app, WXEntryActivity.class).putExtra("com.miui.sdk.hybrid.extra.URL", "https://portal.example/vip");
        Intent spaceFull = new Intent(app, NotificationProxyActivity.class)
                .putExtra("proxy_action", "gallery_show_cloud_space_full").putExtra("enter_h5_vip_intent", vip);
        assertEquals("https://portal.example/vip", tap(spaceFull).getStringExtra("com.miui.sdk.hybrid.extra.URL"));
    }
}
