package settings;

import com.miui.cloudservice.ui.BrivaTorFragmentActivity;

/**
 * Base of the per-type sync settings screens (browser, creation, notes): hosts the fragment
 * named by getFragmentClass for the "authority" and "account" extras the caller sends with the
 * "<authority>.SYNC_SETTINGS" intent.
 */
public abstract class BaseSyncSettingsActivity extends BrivaTorFragmentActivity {
    public abstract String getActivityName();

    public abstract Class getFragmentClass();

    @Override
    public Class<?> isFloatingTheme() {
        return getFragmentClass();
    }

    @Override
    public String getPageName() {
        return getActivityName();
    }
}
