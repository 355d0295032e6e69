package notesync;

import android.os.Bundle;

import com.miui.cloudservice.R;

import settings.SyncSettingsFragment;

/**
 * Notes sync settings: the sync switch and the Wi-Fi-only option stored under
 * "pref_notes_sync_only_in_wifi" (read by NotesSyncSettingsActivity.isSyncOnlyInWifi).
 */
public class NotesSyncSettingsFragment extends SyncSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.notes_sync_preferences, rootKey);
    }
}
