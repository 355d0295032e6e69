/*
 * Drives the MiDrive install page against a local cloud server signed in as account 1001. Tapping
 * the install button must launch a market link whose nonce and signature the server recognises.
 * The market's install-result broadcasts must then move the button through its states. setUp
 * starts the server and signs in before each test, and tearDown stops it, so each test sees a
 * fresh server.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;

import java.time.Duration;

import localserver.CloudServer;
import localserver.SharingEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiDriveAutoInstallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Broadcasts one install result with the given errorCode extra, then runs the main looper
     * until it is idle, so the page's receiver has handled the result before the caller asserts.
     */
    private void installResult(int code) {
        app.sendBroadcast(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT").putExtra("errorCode", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installAsksTheMarketWithTheServersSignatureAndShowsItsProgress() throws Exception {
        MiDriveAutoInstallActivity page = Robolectric.buildActivity(MiDriveAutoInstallActivity.class).setup().get();
        Button action = page.findViewById(R.id.btn_action);
        assertEquals(app.getString(R.string.midrive_guide_btn_install), action.getText().toString());

        action.performClick();
        // The market intent does not appear straight after the click. The loop runs 50 ms of
        // looper time, yields 10 ms of real time and checks again, for at most 20 seconds. If
        // nothing is started, market stays null and the getData call below fails.
        long deadline = System.currentTimeMillis() + 20000;
        Intent market = null;
        while (market == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            market = shadowOf(app).getNextStartedActivity();
        }
        Uri link = market.getData();
        assertEquals("market", link.getScheme());
        assertEquals("com.miui.newmidrive", link.getQueryParameter("id"));
        assertEquals(app.getPackageName(), link.getQueryParameter("senderPackageName"));
        // The nonce and signature are checked through the same server's sharing endpoints for
        // account 1001, which ties the link to this test's server.
        assertTrue(SharingEndpoints.isMarketSignature(server, "1001", link.getQueryParameter("nonce"),
                link.getQueryParameter("appSignature")));

        // Code 1 must show the installing label with the button disabled. Code -2 then shows the
        // network-error toast and restores the install label. Code 4 shows the installed label and
        // enables the button again.
        installResult(1);
        assertEquals(app.getString(R.string.midrive_guide_btn_installing), action.getText().toString());
        assertFalse(action.isEnabled());

        installResult(-2);
        assertEquals(app.getString(R.string.system_busy_or_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.midrive_guide_btn_install), action.getText().toString());

        installResult(4);
        assertEquals(app.getString(R.string.midrive_guide_btn_installed), action.getText().toString());
        assertTrue(action.isEnabled());
    }
}
