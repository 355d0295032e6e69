/*
 * A miuix TextPreference that reports through ItemCallback that it is not clickable and is a
 * static item. Its four constructors pass their arguments unchanged to the matching TextPreference
 * constructors, so it can be inflated from XML like the base class.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.util.AttributeSet;

import preference.ItemCallback;

import miuix.preference.TextPreference;

public class NonClickableTextPreference extends TextPreference implements ItemCallback {
    public NonClickableTextPreference(Context context) {
        super(context);
    }

    public NonClickableTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonClickableTextPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public NonClickableTextPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Both callbacks return constants that never depend on state or attributes.
     */
    @Override // preference.ItemCallback
    public boolean isClickable() {
        return false;
    }

    @Override // preference.ItemCallback
    public boolean isStaticItem() {
        return true;
    }
}
