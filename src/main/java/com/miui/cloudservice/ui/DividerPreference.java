package com.miui.cloudservice.ui;

import android.content.Context;

import androidx.preference.Preference;

import com.miui.cloudservice.CloudPreferenceKeys;

/**
 * Preference inner divider
 */
public class DividerPreference extends Preference {
    /**
     * Only a Context constructor exists, so this class is built in code rather than inflated from
     * XML.
     */
    public DividerPreference(Context context) {
        super(context);
        setLayoutResource(CloudPreferenceKeys.preference_divider);
    }
}
