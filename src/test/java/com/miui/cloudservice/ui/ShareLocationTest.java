/*
 * Checks the share-location entrance, which is a proxy activity that finishes at once. It forwards
 * to the guide when find-device is off and straight to the hybrid share page when it is on,
 * carrying intent_source along. The before method only adds account 1001 of type com.xiaomi, with
 * no server.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.hybrid.ShareLocationHybridActivity;

import miui.cloud.finddevice.FindDeviceStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
    }

    /**
     * Launches the proxy with the entrance action and source widget, and asserts that it finishes
     * during setup. It returns the activity the proxy started.
     */
    private Intent enter() {
        Intent entrance = new Intent("com.xiaomi.action.SHARE_LOCATION_ENTRANCE").putExtra("intent_source", "widget");
        ShareLocationProxyActivity proxy = Robolectric.buildActivity(ShareLocationProxyActivity.class, entrance).setup().get();
        assertTrue(proxy.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withFindDeviceOffTheGuideOpensAndLeadsToTheSharePage() throws Exception {
        Intent guideIntent = enter();
        assertEquals(ShareLocationGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals("widget", guideIntent.getStringExtra("intent_source"));

        ShareLocationGuideActivity guide = Robolectric.buildActivity(ShareLocationGuideActivity.class, guideIntent).setup().get();
        // The guide gets 300 ms of real time and then its looper work, and must still be open
        // afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!guide.isFinishing());
        ((TextView) guide.findViewById(R.id.btn_extra_action)).performClick();

        // The extra action starts the hybrid share page with the same source and finishes the
        // guide.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareLocationHybridActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("widget", share.getStringExtra("intent_source"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withFindDeviceOnTheSharePageOpensAtOnce() throws Exception {
        // Opening find-device first makes the proxy skip the guide.
        FindDeviceStatusManager.obtain(app).open();

        Intent share = enter();
        assertEquals(ShareLocationHybridActivity.class.getName(), share.getComponent().getClassName());
        // The hybrid URL must end with _locale= followed by the current configuration locale.
        assertTrue(share.getStringExtra("com.miui.sdk.hybrid.extra.URL")
                .endsWith("_locale=" + app.getResources().getConfiguration().locale));
    }
}
