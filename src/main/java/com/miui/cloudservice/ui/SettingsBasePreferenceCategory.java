/*
 * Preference category that can build and append text entries at runtime. addTextPreference creates
 * a TextPreference titled from a string resource, sets the summary only when one is given,
 * attaches the click listener and adds the entry as a child. onBindViewHolder simply defers to the
 * superclass.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import miuix.preference.PreferenceCategory;
import miuix.preference.TextPreference;

public class SettingsBasePreferenceCategory extends PreferenceCategory {
    public SettingsBasePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    public void addTextPreference(int textResId, String textSummary, Preference.OnPreferenceClickListener listener)
    {
        // A negative resource id means nothing is added; zero passes this check and goes on to
        // getString.
        if (textResId < 0) {
            return;
        }

        Preference textPreference = new TextPreference(getContext());
        textPreference.setTitle(getContext().getString(textResId));

        if (!TextUtils.isEmpty(textSummary)) {
            textPreference.setSummary(textSummary);
        }

        textPreference.setOnPreferenceClickListener(listener);
        addPreference(textPreference);
    }
}
