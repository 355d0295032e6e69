/*
 * A text preference that, after the standard binding, passes the row's root view to
 * AccessibilityUtils.setupAccessibility. All four constructors only forward to the parent.
 */
package com.miui.cloudservice.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import util.AccessibilityUtils;

import miuix.preference.TextPreference;

public class AccessibilityTextPreference extends TextPreference {

    public AccessibilityTextPreference(Context context) {
        super(context);
    }

    public AccessibilityTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibilityTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AccessibilityTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        AccessibilityUtils.setupAccessibility(holder.itemView);
    }
}
