/*
 * Shows a sync-now button whose enabled state and colour follow syncEnabled, and forwards taps to
 * an optional listener. setSyncEnabled stores the flag and calls notifyChanged so the next bind
 * applies it. Each bind attaches a new ClickGuard that filters repeated taps.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;


import itemstyle.ItemCallback;

import interaction.ClickGuard;

import miuix.animation.Folme;

import utils.AccessibilityUtils;

public class SyncNowPreference extends Preference implements ItemCallback {
    private boolean syncEnabled = true;
    private SyncClickListener syncListener;

    public interface SyncClickListener {
        void onClick();
    }

    public SyncNowPreference(Context context) {
        super(context);
        init();
    }

    public SyncNowPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.preference_sync_now);
    }

    /**
     * Blocked taps are dropped, and with no listener registered a tap does nothing.
     */
    private void onSyncClick(ClickGuard clickGuard, View view) {
        if (clickGuard.isBlocked()) {
            return;
        }
        SyncClickListener syncClickListener = this.syncListener;
        if (syncClickListener != null) {
            syncClickListener.onClick();
        }
    }

    @Override
    public boolean isItemClickable() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // A new guard per bind means blocking state is not carried over to a rebound view.
        ClickGuard clickGuard = new ClickGuard();
        TextView textView = (TextView) preferenceViewHolder.findViewById(R.id.sync_now_button);
        if (textView != null) {
            textView.setOnClickListener(view -> onSyncClick(clickGuard, view));
            textView.setEnabled(this.syncEnabled);
            textView.setTextColor(getContext().getColor(this.syncEnabled ? R.color.text_enabled : R.color.text_disabled));
            Folme.useAt(textView).touch().handleTouchOf(textView);
        }
        // The row view itself goes to AccessibilityUtils.hideView, while the button keeps its own
        // click handling.
        AccessibilityUtils.hideView(preferenceViewHolder.itemView);
    }

    /**
     * notifyChanged triggers a rebind, which re-applies the enabled state and text colour.
     */
    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
        notifyChanged();
    }

    @Override
    public boolean isAlwaysVisible() {
        return true;
    }

    public void setOnSyncClickListener(SyncClickListener syncClickListener) {
        this.syncListener = syncClickListener;
    }
}
