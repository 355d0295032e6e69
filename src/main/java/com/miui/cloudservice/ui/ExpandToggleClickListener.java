/*
 * Row click handler holding the adapter and a view holder; flipping the holder's switch lets that
 * switch's own checked-change handling decide whether the new state sticks.
 */
package com.miui.cloudservice.ui;

import android.view.View;

/**
 * Toggles the item's switch when the item is clicked.
 */
class ExpandToggleClickListener implements View.OnClickListener {
    final AuthorityListAdapter adapter;
    final AuthorityListAdapter.ViewHolder viewHolder;

    ExpandToggleClickListener(AuthorityListAdapter adapter, AuthorityListAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        viewHolder.switchButton.toggle();
    }
}
