/*
 * Per-row switch listener. It asks the adapter's listener whether a check change is allowed, then
 * either reverts the switch or records the new state in the adapter and signals a data change.
 */
package com.miui.cloudservice.ui;

import android.widget.CompoundButton;

import com.miui.cloudservice.cloudcontrol.AuthorityState;

class SyncItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AuthorityListAdapter adapter;
    final AuthorityState syncItem;
    final AuthorityListAdapter.ViewHolder viewHolder;
    final int position;

    SyncItemCheckedListener(AuthorityListAdapter adapter, AuthorityState syncItem, AuthorityListAdapter.ViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.syncItem = syncItem;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // With no adapter listener, the switch moves but the adapter's item state stays unchanged.
        if (adapter.listener != null) {
            if (!adapter.listener.onItemCheckChanged(syncItem, isChecked)) {
                // The listener is detached while reverting so that setChecked does not call back
                // into this method and loop.
                viewHolder.switchButton.setOnCheckedChangeListener(null);
                viewHolder.switchButton.setChecked(!isChecked);
                viewHolder.switchButton.setOnCheckedChangeListener(this);
            } else {
                adapter.setItemChecked(position, isChecked);
                adapter.listener.onDataChanged();
            }
        }
    }
}
