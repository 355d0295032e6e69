package com.miui.cloudservice.ui;

class CloudControlCheckListener implements AuthorityListAdapter.OnAuthorityChangeListener {
    final ProvisionFragment fragment;

    CloudControlCheckListener(ProvisionFragment provisionFragment) {
        fragment = provisionFragment;
    }

    @Override
    public boolean onItemCheckChanged(com.miui.cloudservice.cloudcontrol.AuthorityState item, boolean isChecked) {
        // Unchecking is always allowed. Checking is allowed only when access$1600 returns false
        // for the item's authority.
        return !isChecked || !ProvisionFragment.access$1600(fragment, item.authority);
    }

    @Override
    public void onDataChanged() {
        // The master switch is turned off once no item is enabled; it is never turned on here.
        if (com.miui.cloudservice.cloudcontrol.CloudControlUtils.countEnabled(fragment.syncItemsAdapter.getItems()) == 0) {
            fragment.enableAllSwitch.setChecked(false);
        }
        fragment.updateItemsCount();
    }
}
