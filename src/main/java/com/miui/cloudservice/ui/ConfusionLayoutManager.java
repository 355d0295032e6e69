package com.miui.cloudservice.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller used to snap the target item.
 */
class ConfusionLayoutManager extends LinearSmoothScroller {

    final AccountSettingsFragment host;

    ConfusionLayoutManager(AccountSettingsFragment host, Context context) {
        super(context);
        this.host = host;
    }

    // Snap the target item to the start of the list.
    @Override
    protected int getVerticalSnapPreference() {
        // Returning -1 aligns the target to the start of the list.
        return -1;
    }
}
