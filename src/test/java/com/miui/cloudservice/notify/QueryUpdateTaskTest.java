/*
 * Checks the update prompt on the main screen. The local server's store advertises a release one
 * versionCode above the installed one, and the main activity is launched. The test waits for the
 * dialog and checks its version name and change log. It then taps the positive button and expects
 * a market details link for this package to be opened. setUp forces the stable-build flag on and
 * signs in user 1001; tearDown puts the saved flag back and stops the server.
 */
package com.miui.cloudservice.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.ui.BrivaTorMainActivity;

import java.time.Duration;

import localserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the build flags can be set as ShadowBuild sets android.os.Build's.
@Config(instrumentedPackages = "miui.os")
public class QueryUpdateTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private boolean stable;

    /** A stable build (update prompts are for stable builds only) with a signed-in user. */
    @Before
    public void setUp() throws Exception {
        ContentService.install();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        server = CloudServer.start();
        SignIn.as(server, "1001");
        // The current flag value is kept so tearDown can restore it after it is forced to true.
        stable = miui.os.Build.IS_STABLE_VERSION;
        ReflectionHelpers.setStaticField(miui.os.Build.class, "IS_STABLE_VERSION", true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(miui.os.Build.class, "IS_STABLE_VERSION", stable);
        server.stop();
    }

    /**
     * Scans every dialog shown so far and returns the first one still showing that holds the
     * update subtitle view, so other dialogs are skipped. Returns null while there is none yet.
     */
    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.updateDialogSubtitle) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void mainScreenOffersTheNewerReleaseTheStoreHoldsAndOpensTheStore() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // installed + 1 makes the stored release strictly newer than this package; for example, an
        // installed 40 gives 41.
        server.store.put(null, "market/release/" + app.getPackageName(), new JSONObject().put("versionCode", installed + 1)
                .put("versionName", "15.2.0").put("updateLog", "Faster photo sync").toString());

        Robolectric.buildActivity(BrivaTorMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waits up to 20 seconds of real time. Each pass advances the main looper by 50 ms so
        // delayed posts run, then sleeps so background threads can make progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (updateDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }

        AlertDialog dialog = updateDialog();
        assertNotNull(dialog);
        assertEquals("15.2.0", ((TextView) dialog.findViewById(R.id.updateDialogSubtitle)).getText().toString());
        assertEquals("Faster photo sync", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is handled on the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
