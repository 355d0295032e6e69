/*
 * A preference screen for the user agreement, the privacy policy, revoking privacy consent and
 * permission management. The XML loaded depends on whether the build is international. The
 * agreement entries open license activities. The revoke and permission entries are handled in
 * `onPreferenceClick`. Revoking shows a confirmation dialog whose revoke button starts disabled
 * while a ten-second countdown runs. The timer and dialog are kept in fields so `onDestroy` can
 * cancel and dismiss them.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.Preference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatPreferenceFragment;

import base.cloud.common.env.Config;
import miui.os.Build;

public class PrivacyAndAgreementFragment extends StatPreferenceFragment
        implements Preference.OnPreferenceClickListener {

    /**
     * A format string with a single `%s` for the locale, whose host is picked by `Config.isDaily`
     * when the class loads.
     */
    static final String revokeUrl = Config.isDaily
            ? "https://daily.i.mi.com/?page=revoke&_locale=%s"
            : "https://i.mi.com/?page=revoke&_locale=%s";

    private static final String KEY_USER_AGREEMENT = "user_agreement";

    private static final String KEY_PRIVACY_POLICY = "privacy_policy";

    private static final String KEY_REVOKE_PRIVACY_POLICY = "revoke_privacy_policy";

    private static final String KEY_PERMISSION_MANAGEMENT = "permission_management";

    private CountDownTimer countDownTimer;
    /**
     * Package-visible so helper listeners in this package can reach it. Set by `showRevokeDialog`
     * and cleared by `dismissDialog`.
     */
    miuix.appcompat.app.AlertDialog dialog;

    /**
     * Nulls the field after cancelling, so calling this twice, or before any dialog was shown,
     * does nothing.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The dismiss listener is registered before `show()`, so it sees every dismissal of this
     * dialog.
     */
    private void showRevokeDialog() {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.revoke_privacy_title);
        builder.setMessage(R.string.revoke_privacy_agreement_msg);
        builder.setNegativeButton(R.string.button_revoke, new RevokeClickListener(this));
        builder.setNeutralButton(R.string.velvator_dialog_cancel, null);
        builder.setOnDismissListener(new PrivacyDismissListener(this));
        dialog = builder.show();

        // The button can only be fetched after `show()`, because the dialog creates its buttons
        // then.
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setEnabled(false);
        // Runs for 10 000 ms with a tick every 1 000 ms, which is ten ticks. The timer receives
        // the disabled button.
        countDownTimer = new RevokeButtonCountDownTimer(this, 10 * 1000L, 1000L, button);
        countDownTimer.start();
    }

    @Override
    protected String getStatPageName() {
        return PrivacyAndAgreementFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The two agreement entries get intents. The revoke and permission entries are routed to
        // this fragment's click handler.
        startPreferenceIntent(KEY_USER_AGREEMENT, new Intent(hostActivity, LicenseActivity.class));
        startPreferenceIntent(KEY_PRIVACY_POLICY,
                new Intent(hostActivity, GDPRLicenseActivity.class));
        setPreferenceListener(KEY_REVOKE_PRIVACY_POLICY, this);
        setPreferenceListener(KEY_PERMISSION_MANAGEMENT, this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown and closes the dialog so neither outlives the fragment.
        super.onDestroy();
        cancelCountDown();
        dismissDialog();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The international build uses a separate preference XML, so the keys above must exist in
        // whichever file is loaded.
        setPreferencesFromResource(Build.IS_INTERNATIONAL_BUILD
                ? R.xml.privacy_agreement_preference_global
                : R.xml.privacy_agreement_preference, rootKey);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case KEY_REVOKE_PRIVACY_POLICY:
                showRevokeDialog();
                break;
            case KEY_PERMISSION_MANAGEMENT:
                startActivity(
                        new Intent(hostActivity, PermissionManagementActivity.class));
                break;
            default:
                break;
        }
        // Returns false for every key, including the two handled here, so the click is not
        // reported as consumed.
        return false;
    }
}
