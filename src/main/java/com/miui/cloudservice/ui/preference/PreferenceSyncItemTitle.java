/*
 * Preference row whose manual sync button is clickable only if no sync was running when the row
 * was built.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.SyncUtils;

public class PreferenceSyncItemTitle extends Preference {
    private boolean isSyncing;

    public PreferenceSyncItemTitle(Context context) {
        super(context);

        setLayoutResource(R.layout.preference_sync_title);
        setEnabled(false);
        // Read only once here, so later binds keep this value until a new instance is created.
        this.isSyncing = SyncUtils.isSyncing(getContext());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View button = holder.itemView.findViewById(R.id.btn_manual_sync);
        button.setOnClickListener(new ManualSyncClickListener(this));
        // Disabled while that sync runs; the row itself stays disabled from construction.
        button.setEnabled(!isSyncing);

        // Adds touch feedback animation to the button, with no extra animation configs.
        miuix.animation.Folme.useAt(new View[]{button}).touch().handleTouchOf(button, new miuix.animation.base.AnimConfig[0]);
    }
}
