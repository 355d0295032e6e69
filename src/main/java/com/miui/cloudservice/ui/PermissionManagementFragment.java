/*
 * Builds the preference screen in code, with one row for each sync runtime permission that
 * PermissionUtils names. Every row uses this fragment as its click listener, and each click opens
 * the app's system details page.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.util.PermissionUtils;

/**
 * The permissions cloud sync uses, each with what it is for; a row opens the app's settings, where
 * the permission is granted or taken back.
 */
public class PermissionManagementFragment extends StatPreferenceFragment
        implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        String[] titles = PermissionUtils.getSyncRuntimePermissionTitles(requireContext());
        String[] descs = PermissionUtils.getSyncRuntimePermissionDescs(requireContext());
        // The titles array decides how many rows there are, and a shorter descriptions array
        // leaves the extra rows without a summary. For example, three titles and two descriptions
        // give the third row a null summary.
        for (int i = 0; i < titles.length; i++) {
            Preference preference = new Preference(requireContext());
            // Keys come only from the index, so they stay unique within the screen.
            preference.setKey("permission_" + i);
            preference.setTitle(titles[i]);
            preference.setSummary(i < descs.length ? descs[i] : null);
            preference.setOnPreferenceClickListener(this);
            screen.addPreference(preference);
        }
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PermissionUtils.openAppDetailsSettings(hostActivity);
        return true;
    }

    @Override
    protected String getStatPageName() {
        return "PermissionManagementFragment";
    }
}
