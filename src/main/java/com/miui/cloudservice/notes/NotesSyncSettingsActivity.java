/*
 * Sync settings screen for notes that hosts NotesSyncSettingsFragment through the base activity.
 * It also offers a static lookup of the Wi-Fi-only sync preference.
 */
package com.miui.cloudservice.notes;

import settings.BaseSyncSettingsActivity;

import com.miui.cloudservice.util.PrefUtils;

import android.content.Context;

import notesync.NotesSyncSettingsFragment;

public class NotesSyncSettingsActivity extends BaseSyncSettingsActivity {

    @Override
    public String getActivityName() {
        return "NotesSyncSettingsActivity";
    }

    @Override
    public Class getFragmentClass() {
        return NotesSyncSettingsFragment.class;
    }

    /**
     * Reads the default shared preferences and returns true when the key was never written.
     */
    public static boolean isSyncOnlyInWifi(Context context) {
        return PrefUtils.getBooleanFromDefaultSP(
                context, "pref_notes_sync_only_in_wifi",
                true);
    }
}
