/*
 * Handles clicks on the quota text of a StorageInfoView. It derives a channel suffix from the
 * view's full and almost-full flags and passes it, with a fixed stat key, to recordClick.
 */
package com.miui.cloudservice.ui;

import android.view.View;

class ManageButtonClickListener implements android.view.View.OnClickListener {
    final StorageInfoView storageInfoView;

    ManageButtonClickListener(StorageInfoView storageInfoView) {
        this.storageInfoView = storageInfoView;
    }

    @Override
    public void onClick(View view) {
        String channelRefer;
        // isFull is tested first, so a view flagged both full and almost full reports the
        // "_manage_button_full" suffix.
        if (storageInfoView.isFull) {
            channelRefer = "_manage_button_full";
        } else {
            channelRefer = storageInfoView.isAlmostFull ? "_manage_button_almostfull" : "_manage_button_notfull";
        }
        storageInfoView.recordClick("600.2.1.1.16346", channelRefer);
    }
}
