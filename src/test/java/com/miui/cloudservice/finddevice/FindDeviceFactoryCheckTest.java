/*
 * Exercises the factory-check screen for find device. A broadcast to
 * FindDeviceFactoryCheckReceiver either opens FindDeviceFactoryCheckActivity or nothing, depending
 * on the system property the first test overrides. The opened screen shows "Checking" until its
 * work finishes, so the test polls its text for up to 10 seconds before reading the fid, state and
 * id lines from it.
 */
package com.miui.cloudservice.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cloudservice.R;

import miui.cloud.finddevice.FindDeviceStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceFactoryCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void sendFactoryCheck() {
        // The broadcast has no action, only an explicit component; idling delivers it so any
        // started activity is recorded.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, FindDeviceFactoryCheckReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void factoryCheckShowsTheFindDeviceStateAndIds() throws Exception {
        // The second test leaves this property unset and expects no activity, so this override is
        // what lets the screen open.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
        // Opening find device beforehand is what makes the report read STATE: OPEN.
        FindDeviceStatusManager.obtain(app).open();

        sendFactoryCheck();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FindDeviceFactoryCheckActivity.class.getName(), opened.getComponent().getClassName());

        FindDeviceFactoryCheckActivity check = Robolectric.buildActivity(FindDeviceFactoryCheckActivity.class, opened).setup().get();
        TextView status = check.findViewById(R.id.text);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls while the text still contains "Checking", idling the main looper, for at most 10
        // seconds; on timeout the assertions below see the unfinished text.
        while (status.getText().toString().contains("Checking") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String text = status.getText().toString();
        String fid = FindDeviceStatusManager.obtain(app).getFindDeviceInfo().fid;
        // The fid comes from the same status manager the screen reads, and appears in square
        // brackets.
        assertTrue(text, text.contains("[" + fid + "]"));
        assertTrue(text, text.contains("STATE: OPEN"));
        // the device has no security chip: its own id is an error code
        assertTrue(text, text.contains("errorCode"));
        // The retry button is disabled once the check has produced its report.
        assertFalse(((Button) check.findViewById(R.id.button_retry)).isEnabled());
    }

    @Test
    public void outsideTheMakersUiNothingOpens() {
        // No version property is set here, so the receiver starts nothing.
        sendFactoryCheck();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
