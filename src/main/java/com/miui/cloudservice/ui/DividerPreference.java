/*
 * Preference whose only behavior is inflating R.layout.preference_divider; its sole constructor
 * takes just a context, so it is created in code rather than from XML.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import android.content.Context;

import androidx.preference.Preference;


/**
 * Preference inner divider
 */
public class DividerPreference extends Preference {
    public DividerPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_divider);
    }
}
