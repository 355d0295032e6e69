/*
 * Runs the market-jump flow end to end under Robolectric. launch, given a PendingIntent, starts
 * TemporaryInvisibleActivity from the application. The started activity is expected to show an
 * alert dialog titled with jump_market_title. Pressing its positive button is expected to send the
 * wrapped market intent and finish the activity.
 */
package com.xiaomi.xms.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.miui.cloudservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TemporaryInvisibleActivityTest {

    @Test
    public void launchAsksToJumpToTheMarketAndConfirmSendsTheIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.xiaomi.xms"));
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, market, PendingIntent.FLAG_IMMUTABLE);

        // The start is recorded, not run, so the test takes the recorded Intent and builds the
        // activity from it; whatever launch put into that Intent reaches the activity.
        TemporaryInvisibleActivity.launch(app, pendingIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TemporaryInvisibleActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<TemporaryInvisibleActivity> controller =
                Robolectric.buildActivity(TemporaryInvisibleActivity.class, started).setup();
        // idleFor advances the paused main looper's clock by 100 ms and runs every task due by
        // then, so a dialog posted with a short delay is showing too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.jump_market_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started intent and the
        // finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the data URI is compared; the activity started by sending the PendingIntent should
        // carry the market URI.
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(controller.get().isFinishing());
    }
}
