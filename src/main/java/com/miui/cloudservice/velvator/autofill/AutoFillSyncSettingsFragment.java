/*
 * Shows the autofill sync preferences from R.xml.autofill_sync_preference and puts a confirmation
 * dialog in front of any request to turn the sync off.
 */
package com.miui.cloudservice.velvator.autofill;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;
import com.miui.cloudservice.ui.SyncStatePreference;

import miuix.appcompat.app.AlertDialog;

public class AutoFillSyncSettingsFragment extends CloudAdvancedSettingsFragment {
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a confirmation that is still open when the fragment is destroyed.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.autofill_sync_preference, rootKey);
    }

    @Override
    protected boolean onSyncDisableRequested(SyncStatePreference syncStatePreference) {
        // Returns true once the dialog is shown. The negative button has no listener and only
        // closes the dialog, while the positive one hands the preference to ConfirmClickListener.
        // ConfirmDismissListener is given this fragment for when the dialog goes away.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sync_off_confirm_title);
        builder.setMessage(R.string.sync_off_confirm_content);
        builder.setNegativeButton(R.string.brivator_confusion_cancel, null);
        builder.setPositiveButton(R.string.brivator_confusion_ok, new ConfirmClickListener(this, syncStatePreference));
        builder.setOnDismissListener(new ConfirmDismissListener(this));
        this.dialog = builder.show();
        return true;
    }

    @Override
    protected String getStatPageName() {
        return "AutoFillSyncSettingsFragment";
    }

    @Override
    protected String getMainPreferenceKey() {
        return "pref_key_sync_autofill";
    }
}
