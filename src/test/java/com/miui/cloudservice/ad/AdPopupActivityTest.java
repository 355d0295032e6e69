/*
 * Opens the ad popup for an ad whose image is on, or missing from, a local cloud server, and
 * checks what the image and the close button do. The helper waits for the close button to become
 * visible, which in both tests it does, so each test acts on a popup that has settled. Each test
 * gets its own server and the image loader's provider.
 */
package com.miui.cloudservice.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.miui.cloudservice.R;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPopupActivityTest {
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        AdImages.startImageLoader();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the popup as the main screen does (AdPopupActivity.start) and waits for its image. */
    private AdPopupActivity show(AdInfo ad) throws Exception {
        Intent intent = new Intent(app, AdPopupActivity.class).putExtra("param_ad_info", ad);
        AdPopupActivity popup = Robolectric.buildActivity(AdPopupActivity.class, intent).setup().get();
        View close = popup.findViewById(R.id.ad_popup_close_iv);
        // Loading is asynchronous. runUntil advances the main looper and clock for up to 20
        // seconds, and the assertion below fails if the button never appeared.
        AdImages.runUntil(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, close.getVisibility());
        return popup;
    }

    @Test
    public void popupShowsTheAdAndAClickOpensItsPage() throws Exception {
        // A browser activity is registered for the ad's view intent so the click resolves to
        // something.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/vip"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.browser";
        info.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        AdPopupActivity popup = show(AdImages.ad(AdImages.put(server, "popup.png"), "open_browser_url", "https://example.com/vip"));
        ImageView image = popup.findViewById(R.id.ad_popup_iv);
        // A non-null drawable shows that the downloaded image was set on the view.
        assertNotNull(image.getDrawable());

        image.performClick();

        Intent opened = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/vip", opened.getDataString());
        // Opening the target also finishes the popup.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aFailedImageStillLetsTheUserCloseThePopup() throws Exception {
        AdPopupActivity popup = show(AdImages.ad(server.url() + "/ad/images/gone.png", "open_browser_url", "https://example.com/vip"));

        popup.findViewById(R.id.ad_popup_close_iv).performClick();

        assertTrue(popup.isFinishing());
        // Closing only finishes the popup; no activity is started.
        assertNull(shadowOf(popup).getNextStartedActivity());
    }
}
