package com.miui.cloudservice.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller used to snap the target item.
 */
class ConfusionLayoutManager extends LinearSmoothScroller {

    final ConfusionRecyclerHost host;

    ConfusionLayoutManager(ConfusionRecyclerHost host, Context context) {
        super(context);
        this.host = host;
    }

    // Snap the target item to the start of the list.
    @Override
    protected int j() {
        // Returning -1 aligns the target to the start of the list.
        return -1;
    }
}
