package settings;

import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CloudAdvancedSettingsFragment;

/**
 * Per-type sync settings page: one switch that turns automatic sync of the page's authority on or
 * off for the account. Subclasses add the options of their type.
 */
public class SyncSettingsFragment extends CloudAdvancedSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.sync_settings_preferences, rootKey);
    }

    @Override
    protected String getMainPreferenceKey() {
        return "pref_key_sync_main";
    }

    @Override
    protected String getStatPageName() {
        return getClass().getSimpleName();
    }
}
