package com.miui.cloudservice.ui;

class CloudControlCheckListener implements AuthorityListAdapter.OnAuthorityChangeListener {
    final ProvisionFragment fragment;

    CloudControlCheckListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public boolean onItemCheckChanged(com.miui.cloudservice.cloudcontrol.AuthorityState item, boolean isChecked) {
        // Unchecking is always allowed. Checking is allowed only when no permission request is
        // started for the item's authority.
        return !isChecked || !fragment.requestPermission(item.authority);
    }

    @Override
    public void onDataChanged() {
        // The master switch is turned off once no item is enabled; it is never turned on here.
        if (com.miui.cloudservice.cloudcontrol.SyncItemProcessor.getSyncOnItemCount(fragment.syncItemsAdapter.getItems()) == 0) {
            fragment.provisionSwitch.setChecked(false);
        }
        fragment.refreshSyncItemsStatus();
    }
}
