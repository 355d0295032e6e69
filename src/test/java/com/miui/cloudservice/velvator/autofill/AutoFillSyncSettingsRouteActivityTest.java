/*
 * Drives the route activity that the autofill app and the phone manager open. It checks which page
 * or prompt each route leads to, and how the autofill sync switch depends on the master key. setUp
 * registers one sync adapter for the miui.autofill authority and turns master sync on. route
 * resolves an action through the manifest and starts the activity it names. The first test follows
 * the phone manager route into the settings page and toggles sync on and off; the second follows
 * the autofill route across several starts, with a support-check job run between them.
 */
package com.miui.cloudservice.velvator.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.cloudservice.ContentService;
import com.miui.cloudservice.R;
import com.miui.cloudservice.JobRunner;
import com.miui.cloudservice.ui.SyncStatePreference;
import com.miui.cloudservice.velvator.KeysDevice;
import com.miui.cloudservice.velvator.activate.ActivateVelvaTorActivity;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Password autofill sync as the autofill service and the phone manager open it. */
@RunWith(RobolectricTestRunner.class)
public class AutoFillSyncSettingsRouteActivityTest {
    @Rule
    public final KeysDevice device = new KeysDevice();

    @Before
    public void setUp() throws Exception {
        ContentService.install();
        // the autofill app's sync adapter
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("miui.autofill", "com.xiaomi", true, true)});
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /**
     * Asserts that the package manager resolves the action to the route activity, so a wrong
     * manifest filter fails here. The activity is then built and set up with that same intent.
     */
    private Activity route(String action) {
        Intent intent = new Intent(action);
        assertEquals(AutoFillSyncSettingsRouteActivity.class.getName(),
                device.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(AutoFillSyncSettingsRouteActivity.class, intent).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper; used after clicks and results whose effects are
     * posted rather than applied at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneManagerOpensAutofillSyncWhoseSwitchWaitsForTheMasterKey() throws Exception {
        Activity route = route("route.from.phonemanager");
        // support unknown on this device: the key server is asked behind a loading dialog
        KeysDevice.await(route::isFinishing);
        // The route's next started activity is the settings page. Building it from that intent
        // keeps any extras the route attached.
        Intent open = shadowOf(route).getNextStartedActivity();
        assertEquals(AutoFillSyncSettingsActivity.class.getName(), open.getComponent().getClassName());

        AutoFillSyncSettingsActivity settings = Robolectric.buildActivity(AutoFillSyncSettingsActivity.class, open).setup().get();
        idle();
        // The settings activity holds its preference page as its first fragment; the main switch
        // is found by the key pref_key_sync_autofill.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        SyncStatePreference main = page.findPreference("pref_key_sync_autofill");
        assertFalse(main.isChecked());

        // on: no master key yet, so the key is set up first and sync stays off until it is
        main.performClick();
        idle();
        // Turning the switch on starts the activation activity for a result instead of enabling
        // sync.
        ShadowActivity.IntentForResult activate = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ActivateVelvaTorActivity.class.getName(), activate.intent.getComponent().getClassName());
        assertFalse(ContentResolver.getSyncAutomatically(device.account, "miui.autofill"));
        // Creates the master key directly through removeCredential with the current credential and
        // a password, on a background thread, so that the RESULT_OK delivered next finds a key in
        // place.
        VelvaTorFactory.VelvaTor velvaTor = VelvaTorFactory.create(device.app, device.account);
        KeysDevice.background(() -> {
            velvaTor.removeCredential(velvaTor.getCredential(), "s3cret");
            return null;
        });
        // Delivering RESULT_OK for the activation intent is what turns sync on and checks the
        // switch.
        shadowOf(settings).receiveResult(activate.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(ContentResolver.getSyncAutomatically(device.account, "miui.autofill"));
        assertTrue(main.isChecked());

        // off: only the confirm dialog's OK turns it off
        main.performClick();
        idle();
        // The latest dialog is the confirm dialog, and sync is checked to be still on before its
        // positive button is clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ContentResolver.getSyncAutomatically(device.account, "miui.autofill"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ContentResolver.getSyncAutomatically(device.account, "miui.autofill"));
        assertFalse(main.isChecked());
    }

    @Test
    public void autofillPromptsOnceSupportIsKnownAndRemembersNotNow() throws Exception {
        // the first start finds support unknown: it closes quietly and schedules the support check
        Activity first = route("route.from.autofill");
        assertTrue(first.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // Runs job 61, the same id QueryVelvaTorSupportJobServiceTest schedules for
        // QueryVelvaTorSupportJobService. The next start then finds support known and shows the
        // prompt.
        assertTrue(JobRunner.run(61).getIsJobFinished());

        // With support known, the second start shows the prompt. Its positive button opens the
        // settings page for the miui.autofill authority and finishes the route.
        Activity second = route("route.from.autofill");
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(second).getNextStartedActivity();
        assertEquals(AutoFillSyncSettingsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("miui.autofill", open.getStringExtra("authority"));
        assertTrue(second.isFinishing());

        Activity third = route("route.from.autofill");
        AlertDialog prompt = prompt();
        // Finds the remember checkbox by its text in the dialog's decor view, ticks it, then
        // answers not now; the route finishes without starting anything.
        ArrayList<View> remember = new ArrayList<>();
        prompt.getWindow().getDecorView().findViewsWithText(remember,
                device.app.getString(R.string.sync_page_route_remember), View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) remember.get(0)).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(third.isFinishing());
        assertNull(shadowOf(third).getNextStartedActivity());

        // not now, remembered for this account: no prompt again
        ShadowDialog.reset();
        // ShadowDialog.reset() clears the earlier prompts, so a null latest dialog shows that this
        // fourth start showed none.
        assertTrue(route("route.from.autofill").isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Asserts the latest dialog is still showing, so a dismissed dialog from an earlier step can't
     * pass for the current prompt.
     */
    private static AlertDialog prompt() {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }
}
