/*
 * Reacts to the Wi-Fi-only sync switch by cancelling or requesting a sync for the account and
 * authority held by the owning SoundRecordSettingsFragment.
 */
package com.miui.cloudservice.soundrecorder;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.preference.Preference;

class WifiSyncPreferenceListener implements Preference.OnPreferenceChangeListener {

    final SoundRecordSettingsFragment fragment;

    WifiSyncPreferenceListener(SoundRecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Switching on only stops a sync when the active network is missing or is not Wi-Fi.
        // Switching off requests a sync at once with empty extras.
        if (newValue.equals(true)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                ContentResolver.cancelSync(fragment.account, fragment.authority);
            }
        } else {
            ContentResolver.requestSync(fragment.account, fragment.authority, new Bundle());
        }
        // Returning true lets the preference save the new value.
        return true;
    }
}
