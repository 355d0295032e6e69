/*
 * Preference that inflates R.layout.preference_space and tells ItemCallback it is neither
 * emphasized nor drawn with the item background, so only the layout itself is shown.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;


import style.ItemCallback;

/**
 * Preference entry to create inner space.
 */
public class SpacePreference extends Preference implements ItemCallback {
    public SpacePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_space);
    }

    @Override
    public boolean isEmphasized() {
        return false;
    }

    @Override
    public boolean useItemBackground() {
        return false;
    }
}
