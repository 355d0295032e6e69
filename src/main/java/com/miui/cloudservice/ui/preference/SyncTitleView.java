/*
 * Inflates the sync title layout into this LinearLayout and sets up its manual sync button. The
 * button opens the manual sync screen through SyncNowClickListener and has Folme touch feedback
 * attached.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.AccountUtils;

import miuix.animation.Folme;

public class SyncTitleView extends LinearLayout {
    public SyncTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.preference_sync_title, this);
        View manualSyncButton = findViewById(R.id.btn_manual_sync);
        manualSyncButton.setOnClickListener(new SyncNowClickListener(this));
        // The enabled state is decided once, at inflation. When AccountUtils reports the same
        // account on a secondary user, the button is disabled and its click listener does not
        // fire.
        manualSyncButton.setEnabled(!AccountUtils.isSameAccountOnSecondaryUser(getContext()));
        Folme.useAt(new View[]{manualSyncButton}).touch().handleTouchOf(manualSyncButton, new miuix.animation.base.AnimConfig[0]);
    }
}
