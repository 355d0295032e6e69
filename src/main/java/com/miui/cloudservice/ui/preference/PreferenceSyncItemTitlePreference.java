/*
 * Renders a fixed title row in a preference list whose layout holds a manual-sync button. On each
 * bind, the button gets a click handler that drops rapid repeat clicks, logs an analytics event
 * and opens the manual sync screen, and its enabled state and touch animation are set.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorManualActivity;

import tracking.EventTracker;

import item.TitleItem;

import miuix.animation.Folme;

import util.PreferenceViewStyler;
import util.SyncStateUtils;

import throttle.ClickThrottle;

public class PreferenceSyncItemTitlePreference extends Preference implements TitleItem {

    @Override
    public boolean isTitleItem() {
        return true;
    }

    @Override
    public boolean isFixedPosition() {
        return true;
    }

    public PreferenceSyncItemTitlePreference(Context context) {
        this(context, null);
    }

    public PreferenceSyncItemTitlePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSyncItemTitlePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style is passed as defStyleRes, so its values apply only where neither the XML
        // attributes nor the defStyleAttr theme attribute set them; the shorter constructors pass
        // null and 0 down to here.
        super(context, attrs, defStyleAttr, R.style.PreferenceSyncItemTitlePreference);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setupManualSyncButton(holder);
        PreferenceViewStyler.style(holder.itemView);
    }

    private void setupManualSyncButton(PreferenceViewHolder holder) {
        View view = holder.itemView.findViewById(R.id.btn_manual_sync);
        // A new throttle is created on every bind, so click timing is not shared with earlier
        // bindings of this row.
        ClickThrottle throttle = new ClickThrottle();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated clicks in quick succession
                if (throttle.isFastClick()) {
                    return;
                }
                EventTracker.trackEvent("category_main_page", "key_sync_now_btn_clicked");
                Context context = getContext();
                context.startActivity(new Intent(context, BrivaTorManualActivity.class));
            }
        });
        // The blocked state is read only at bind time, so the button keeps this state until the
        // row is bound again.
        view.setEnabled(!SyncStateUtils.isSyncBlocked(getContext()));

        Folme.useAt(view).touch().handleTouchOf(view);
    }
}
