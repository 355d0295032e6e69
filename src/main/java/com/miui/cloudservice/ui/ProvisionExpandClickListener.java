/*
 * Handles a tap on the provision list's expand control. It toggles the adapter's expanded state,
 * records a stat event with the fragment's parameters and refreshes the sync item status.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.stat.StatReporter;

class ProvisionExpandClickListener implements View.OnClickListener {
    final ProvisionFragment fragment;

    ProvisionExpandClickListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public void onClick(View v) {
        // initialChecked is set to true before the list is toggled, and it is never cleared here.
        fragment.initialChecked = true;
        fragment.syncItemsAdapter.toggleExpanded();
        StatReporter.recordEventWithParams("category_provision", "key_provision_expand_list", fragment.buildStatParams());
        fragment.refreshSyncItemsStatus();
    }
}
