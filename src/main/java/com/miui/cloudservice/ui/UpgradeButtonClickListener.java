/*
 * Handles clicks on the upgrade text of a StorageInfoView. It picks a channel suffix from the
 * view's full and almost-full flags and passes it, with its own stat key, to recordClick.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class UpgradeButtonClickListener implements android.view.View.OnClickListener {
    final StorageInfoView storageInfoView;

    UpgradeButtonClickListener(StorageInfoView storageInfoView) {
        this.storageInfoView = storageInfoView;
    }

    @Override
    public void onClick(View view) {
        String channelRefer;
        // isFull wins over isAlmostFull, so a view flagged both reports "_button_upgrade_full".
        if (storageInfoView.isFull) {
            channelRefer = "_button_upgrade_full";
        } else {
            channelRefer = storageInfoView.isAlmostFull ? "_button_upgrade_almostfull" : "_button_upgrade_notfull";
        }
        storageInfoView.recordClick("600.1.2.1.16324", channelRefer);
    }
}
