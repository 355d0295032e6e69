/*
 * Checks the privacy and agreement screens without a server. The privacy page's rows lead to the
 * agreement, policy and permission-management activities. Its withdraw dialog enables its button
 * only after a countdown, and that button then opens a web page. The introduction page shows its
 * sync text and closes. Each test builds its own activity, and page() reaches the preference
 * fragment that the privacy activity hosts.
 */
package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.cloudservice.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the fragment up by its container id, privacy_and_agreement_fragment. The cast throws
     * if a different kind of fragment sits there.
     */
    private PreferenceFragmentCompat page(PrivacyAndAgreementActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.privacy_and_agreement_fragment);
    }

    @Test
    public void thePageLeadsToTheAgreementPolicyAndPermissions() {
        PrivacyAndAgreementActivity activity = Robolectric.buildActivity(PrivacyAndAgreementActivity.class).setup().get();
        PreferenceFragmentCompat page = page(activity);
        // The agreement and policy rows carry their intents directly, so only the target class
        // names are compared, with no click.
        assertEquals(LicenseActivity.class.getName(), page.findPreference("user_agreement").getIntent().getComponent().getClassName());
        assertEquals(GDPRLicenseActivity.class.getName(), page.findPreference("privacy_policy").getIntent().getComponent().getClassName());

        Preference permissions = page.findPreference("permission_management");
        // The permissions row works through a click listener instead. The listener is called
        // directly, and the activity it starts is read back from the activity's shadow.
        permissions.getOnPreferenceClickListener().onPreferenceClick(permissions);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionManagementActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is reused to build the permission page, so the page starts just as
        // the click would start it. Its first row must carry the first title from the
        // runtime-permission title array.
        PermissionManagementActivity management = Robolectric.buildActivity(PermissionManagementActivity.class, started).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) management.getSupportFragmentManager()
                .findFragmentByTag("PermissionManagementFragment");
        String[] titles = app.getResources().getStringArray(R.array.privacy_dialog_sync_runtime_perm_title);
        assertEquals(titles[0], list.findPreference("permission_0").getTitle().toString());
    }

    @Test
    public void withdrawingIsOfferedAfterACountDownAndOpensTheWithdrawalPage() {
        PrivacyAndAgreementActivity activity = Robolectric.buildActivity(PrivacyAndAgreementActivity.class).setup().get();
        Preference revoke = page(activity).findPreference("revoke_privacy_policy");
        revoke.getOnPreferenceClickListener().onPreferenceClick(revoke);
        // The dialog is read as the latest one shown, so the click listener must have shown it
        // synchronously.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button withdraw = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(withdraw.isEnabled());

        // Eleven seconds of looper time are advanced without real waiting. The button was disabled
        // before and is enabled after, so the countdown ends within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(withdraw.isEnabled());
        assertEquals(app.getString(R.string.button_revoke), withdraw.getText().toString());
        withdraw.performClick();
        // Idling after the click runs anything it posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().contains("page=revoke"));
    }

    @Test
    public void theIntroductionDescribesSyncAndCloses() {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // Only checks that the sync description is not empty, not its wording.
        assertFalse(((TextView) activity.findViewById(R.id.tv_cloud_sync_dspt)).getText().toString().isEmpty());
        activity.findViewById(R.id.btn_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
