/*
 * Tests the setup-wizard find-device page against a local CloudServer, with DEVICE_PROVISIONED set
 * to 0 and no sync adapter types registered. Each test opens the page, reads the switch state and
 * the next-button label, then taps a button. It then checks the result code, the
 * "provision_findDevice_enabled" global setting and the last find-device status. The server is
 * started before each test and stopped after it.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SyncAdapterType;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miuix.slidingwidget.widget.SlidingButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The setup wizard's find-device page, opened while the device is being set up. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceSetupPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Zero marks the device as not yet provisioned, which is the state the page is opened in.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        // An empty array leaves no sync adapter types registered while the page runs.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the next button's label: the agree-and-continue string while the switch is on, and
     * the proceed string once it is off.
     */
    private String next(Activity activity) {
        return ((TextView) activity.findViewById(R.id.provision_next_btn)).getText().toString();
    }

    @Test
    public void agreeingSwitchesFindDeviceOn() throws Exception {
        // Signed in, the page opens with the switch already checked.
        SignIn.as(server, "1001");
        Activity activity = Robolectric.buildActivity(FindDeviceSettingsActivity.class).setup().get();
        assertTrue(((SlidingButton) activity.findViewById(R.id.provision_sw)).isChecked());
        assertEquals(app.getString(R.string.agree_and_continue), next(activity));

        activity.findViewById(R.id.provision_next_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of 0 means the assertion holds only if the page wrote 1.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "provision_findDevice_enabled", 0));
        // Opening find device completes off the main thread, so the status is polled up to 500
        // times at 10 ms, about 5 seconds, before the final check.
        for (int i = 0; i < 500 && !FindDeviceStatusManagerProvider.isLastStatusOpen(app); i++) {
            Thread.sleep(10);
        }
        assertTrue(FindDeviceStatusManagerProvider.isLastStatusOpen(app));
    }

    @Test
    public void turningTheRowOffGoesOnWithFindDeviceOff() {
        // no account yet: the page opens all the same
        Activity activity = Robolectric.buildActivity(MXSettingsActivity.class).setup().get();
        // Tapping the container row toggles the switch inside it.
        activity.findViewById(R.id.provision_sw_container).performClick();
        assertFalse(((SlidingButton) activity.findViewById(R.id.provision_sw)).isChecked());
        assertEquals(app.getString(R.string.brivator_proceed), next(activity));

        activity.findViewById(R.id.provision_next_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A default of -1 tells an explicit 0 written by the page apart from a setting that was
        // never written.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "provision_findDevice_enabled", -1));
        assertFalse(FindDeviceStatusManagerProvider.isLastStatusOpen(app));
    }

    @Test
    public void backLeavesThePageCanceled() {
        SignIn.as(server, "1001");
        Activity activity = Robolectric.buildActivity(FindDeviceSettingsActivity.class).setup().get();
        // The back button finishes with RESULT_CANCELED rather than RESULT_OK.
        activity.findViewById(R.id.provision_back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
