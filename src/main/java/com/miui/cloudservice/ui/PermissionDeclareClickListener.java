/*
 * Opens the permission declaration screen from a preference row of the status screen, passing
 * intent_purpose 1 and using the owning fragment's host activity as the intent's context.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;

import androidx.preference.Preference;

import com.miui.cloudservice.finddevice.FindDevicePermissionDeclareActivity;

/** Opens the permissions find device uses, where they can be withdrawn (purpose 1). */
class PermissionDeclareClickListener implements Preference.OnPreferenceClickListener {
    final FindDeviceStatusFragment owner;

    PermissionDeclareClickListener(FindDeviceStatusFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The fragment starts the activity, so the new screen opens above the status screen.
        owner.startActivity(new Intent(owner.hostActivity, FindDevicePermissionDeclareActivity.class)
                .putExtra("intent_purpose", 1));
        // Returning true marks the click as handled.
        return true;
    }
}
